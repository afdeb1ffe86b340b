/*
 * Holds the game's Vietnamese user-interface text: menus, action lists, tabs, tips, character and
 * equipment names. Fields of an interface are implicitly static, so each field is one shared
 * value, assigned once in declaration order when the interface is first initialized. Most fields
 * are literal arrays, a few come from the static init helpers below, and a group of labels is
 * built by ActionRecord calls and then reused inside equipmentSlots and inventoryFilters. Callers
 * read most arrays by position, so related arrays differ only where an entry is dropped, which
 * shifts every later index. The ready flag is assigned last.
 */
package unnamed;

/**
 * String table for the game UI.
 */
public interface GameStrings {

    /**
     * final fixes only the array reference, not its elements, so a write through any reader
     * changes the text every other reader sees. initTips builds a new array on each call, but this
     * field calls it just once, so one instance is shared.
     */
    public final String[] tips = initTips();


    /**
     * Two rows of four names. characterDescriptions uses the same two-by-four layout, so a row and
     * column pair picks the same character in both arrays.
     */
    public final String[][] characterNames =
    {
        { "Thẩm Lăng Vi", "Liễu Tố Sam", "Mộ Tịch Dao", "Độc Cô Nguyệt" },
        { "Diệp Hạo Hiên", "Tần Vũ Trạch", "Lãnh Lăng Phong", "Tiêu Mộc Vân" }
    };

    /**
     * Each entry starts with the prefix "|02", then the name found at the same row and column of
     * characterNames, then a full-width colon and the text. For example, [1][2] in both arrays
     * refers to the same character. Reordering one array without the other breaks that pairing.
     */
    public final String[][] characterDescriptions =
    {
        {
            "|02Thẩm Lăng Vi：Tuy là nữ,nhưng gặp chuyện thì cứng rắn,khí lực mạnh mẽ,là đối tượng có thể dựa vào trong đồng đội.",
            "|02Liễu Tố Sam：đa cảm,học nghề y chữa bệnh cho thiên hạ,có thiên phú về y học.",
            "|02Mộ Tịch Dao：Vẻ ngoài lãng mạn,nhưng đạo pháp cao thâm,cổ quái ngổ ngáo làm khổ nhiều người.",
            "|02Độc Cô Nguyệt：Ít lời,có học vấn về kỹ năng tu luyện cao,xuất chiêu làm đối thủ thương nặng"
        },
        {
            "|02Diệp Hạo Hiên：Truyền thừa của Cự Linh Thần,luyện được mình đồng da sắt,thật thà,cương chính.",
            "|02Tần Vũ Trạch：Bảy tuổi thông hiểu kinh sách,biệt hiệu thần đồng giỏi y thuật,lắm mưu kế.",
            "|02Lãnh Lăng Phong：Đạo pháp vượt trội,nhưng tính cách ngang ngược,luôn nhìn đời bằng nửa con mắt.",
            "|02Tiêu Mộc Vân：Võ thuật hơn người,luôn tìm tòi,hoc hỏi,giúp yếu đánh mạnh,hành hiệp trượng nghĩa."
        }
    };


    /**
     * Each row keeps its label at index 0, with the choices starting at index 1, so a zero-based
     * choice k is read at index k+1. Rows have 5, 3, 4, 6 and 6 entries. For example, the second
     * gender choice is at row 1, index 2.
     */
    public final String[][] creationOptions = initCreationOptions();


    /**
     * Six status labels read by index. Inserting an entry moves every status after it.
     */
    public final String[] serverStates = initServerStates();

    /**
     * Each of the three labels ends with a colon, ready for a value to be appended after it.
     */
    public final String[] trafficLabels = initTrafficLabels();


    /**
     * The four labels returned by initDialogActions.
     */
    public final String[] additionalDialogs = initDialogActions();

    public final String[] mailActions =
    {
         "Gửi email", "Người nhận", "Hủy vật phẩm", "Hủy tiền đồng"
    };

    /**
     * Eight rows with 2, 4, 2, 4, 3, 3, 4 and 4 entries. An action is picked by its position
     * inside the chosen row, so the same label sits at different indices in different rows. For
     * example, "Kiểm tra" is index 0 in row 0 but index 1 in rows 1 and 3. Adding or reordering
     * labels in a row changes which action each position selects.
     */
    public final String[][] itemActions =
    {
        {  "Kiểm tra","Gỡ bỏ"  },
        {  "Trang bị","Kiểm tra","di \u0111\u00f4\u0323ng ","Vứt bỏ" }, 
        {  "Kiểm tra","Vứt bỏ"  },
        {  "Sử dụng","Kiểm tra","di \u0111\u00f4\u0323ng ","Vứt bỏ" }, 
        {  "Mở","Kiểm tra","Vứt bỏ"  },
        {  "Kiểm tra","di \u0111\u00f4\u0323ng ","Vứt bỏ" },
        {  "Nhốt PET","Kiểm tra","di \u0111\u00f4\u0323ng ","Vứt bỏ"  }, 
        {  "Lấy PET","Kiểm tra","di \u0111\u00f4\u0323ng ","Vứt bỏ"  }
    };

    /**
     * playerMenuBasic has five entries and playerMenuFull has seven, and the shared labels sit at
     * different positions. For example, "Thêm hảo hữu" is index 1 here but index 2 in
     * playerMenuFull, so an index from one menu can't be used on the other.
     */
    public final String[] playerMenuBasic =
    {
        "Chat", "Thêm hảo hữu", "Mời tổ đội", "Kiểm tra người chơi", "thêm vào blacklist"
    };

    public final String[] playerMenuFull =
    {
        "Chat", "Giao dịch", "Thêm hảo hữu", "Mời tổ đội", "Kiểm tra người chơi", "Cọ xát", "PK"
    };


    /**
     * Nine rows. Rows 0 to 5 and row 7 hold the same seven labels. Row 6 omits the first label, so
     * each label after it moves left by one: "Chat" is index 2 in row 0 but index 1 in row 6. Row
     * 8 holds a single label, so any index above 0 is out of range there.
     */
    public final String[][] playerMenus =
    {
        { "Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist" },
        { "Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist" },
        { "Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist" },
        { "Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist" },
        { "Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist" },
        { "Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist" },
        {  "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist" },
        { "Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist" },
        { "Kiểm tra người chơi" }
    };


    /**
     * These values come from ActionRecord calls made during interface initialization, so
     * ActionRecord must be usable at that moment. If one of these calls throws, the initialization
     * of GameStrings fails with an ExceptionInInitializerError, and every later access to any
     * field of this interface fails as well.
     */
    public final String iconNameA = ActionRecord.buildSetCode( 10120 );
    public final String iconNameB = ActionRecord.buildSetCode( 10280 );
    public final String iconNameC = ActionRecord.buildSetCode( 10183 );
    public final String iconNameD = ActionRecord.buildSetCode( 10205 );
    /**
     * Unlike its neighbours, this label comes from buildGoCode rather than buildSetCode.
     */
    public final String iconNameE = ActionRecord.buildGoCode( 9 );
    public final String iconNameF = ActionRecord.buildSetCode( 10180 );
    public final String iconNameG = ActionRecord.buildSetCode( 10017 );
    
    
    /**
     * Same pattern as the icon names above: each value is computed once and then shared by every
     * reader.
     */
    public final String labelH = ActionRecord.buildSetCode( 10108 );
    public final String labelI = ActionRecord.buildSetCode( 10162 );
    /**
     * Assigned from the value that initLabelJ returns.
     */
    public final String labelJ = initLabelJ();
    public final String labelK = ActionRecord.buildSetCode( 10737 );

    public final String labelL = ActionRecord.buildSetCode( 10262 );
    /**
     * Assigned from initLabelM, which returns the result of buildGoCode(0). This value is the
     * first entry of both equipmentSlots and inventoryFilters.
     */
    public final String labelM = initLabelM();
    public final String labelN = ActionRecord.buildGoCode( 7 );
    public final String labelO = ActionRecord.buildSetCode( 10091 );
    public final String labelP = initLabelP();
    /**
     * Interface fields are initialized in textual order, and naming a later-declared field by its
     * simple name in this initializer would not compile. The labels used here must therefore stay
     * declared above this array. Entries 1, 3 and 5 get "&10" appended by ordinary string
     * concatenation onto the built value. The array has seven entries.
     */
    public final String[] equipmentSlots =
    {
         labelM,
         iconNameB + "&10",
         iconNameF,
         iconNameA + "&10",
         iconNameG,
         ActionRecord.buildSetCode( 10075 ) + "&10",
         ActionRecord.buildSetCode( 10076 )
    };

    /**
     * Reuses four of the equipmentSlots values and adds iconNameC. The concatenation "iconNameA +
     * "&10"" is evaluated again here, so this element equals the matching element of
     * equipmentSlots by equals() but is not necessarily the same reference.
     */
    public final String[] inventoryFilters =
    {
        labelM, iconNameF,
        iconNameA + "&10",
        iconNameG, iconNameC
    };

    /**
     * Twelve literal slot names, read by position. Their count and order are unrelated to the
     * seven built entries of equipmentSlots.
     */
    public final String[] equipmentSlotNames =
    {
        "Mũ sắt",
        "Hạng Liên",
        "Y phục",
        "Vũ Khí",
        "Giới chỉ",
        "Hộ Uyển",
        "Găng tay",
        "Áo khoác",
        "Quần",
        "Giày",
        "Pháp bảo",
        "Trang phục"
    };

    /**
     * The six channel names returned by initChannelNames, indices 0 to 5.
     */
    public final String[] channelNames = initChannelNames();

    public final String[] reportTypes =
    {
        "BUG", "Kiến nghị", "Nghi vấn"
    };

    /**
     * Seven quality tier names, read as indices 0 to 6.
     */
    public final String[] qualityNames =
    {
        "Phẩm chất trắng ", "Phẩm chất Xanh", "Phẩm chất Lam",
        "Phẩm chất Tím", "Phẩm chất vàng", "Phẩm chất vàng tối",
        "Thần binh"
    };

    public final String[] currencyTypes =
    {
        "Tiền đồng", "Nguyên bản"
    };

    /**
     * Five rental options. The hours and the fee exist only inside the text, and no numeric field
     * here holds them, so a price change means editing these strings.
     */
    public final String[] rentalDurations =
    {
        "3 tiếng(phí thủ tục 50Tiền đồng)",
        "7 tiếng(phí thủ tục 100Tiền đồng)",
        "12 tiếng(phí thủ tục 150Tiền đồng)",
        "24tiếng(phí thủ tục 280 Tiền đồng)",
        "72 tiếng(phí thủ tục 400 Tiền đồng)"
    };

    /**
     * addCheckPairAlt, addCheckPair and addCheckLabels hold the same two labels as three separate
     * arrays. Changing an element of one leaves the other two unchanged.
     */
    public final String[] addCheckPairAlt =
    {
        "Thêm", "Kiểm tra"
    };

    /**
     * statPointLabels, questLabels, bagLabels, skillLabels and petLabels are short label arrays.
     * Some of them repeat an entry, so their length alone doesn't show how many distinct words
     * they hold.
     */
    public final String[] statPointLabels =
    {
        "n.vật", "phối điểm"
    };

    public final String[] questLabels =
    {
        "n.vụ"
    };

    public final String[] bagLabels =
    {
        "túi đồ", "túi đồ"
    };

    public final String[] skillLabels =
    {
        "n.vật", "kỹ năng"
    };

    public final String[] petLabels =
    {
        "PET", "PET"
    };

    /**
     * Three column headers: name, coordinates and attribute.
     */
    public final String[] attributeHeaders =
    {
        "Tên", "Tọa độ", "Thuộc tính"
    };

    public final String[] addCheckPair =
    {
        "Thêm", "Kiểm tra"
    };

    public final String[] useCheckActions =
    {
        "Sử dụng", "Kiểm tra"
    };

    /**
     * Six tab titles, read by index.
     */
    public final String[] categoryTabs =
    {
        "Bình thường", "Quan hệ xã hội", "Nhiệm vụ", "Chiến tích", "Phụ bản", "Danh dự"
    };

    public final String[] removeCheckActions =
    {
        "gỡ khỏi quầy", "Kiểm tra"
    };

    public final String[] receiveCheckActions =
    {
        "Nhận", "Kiểm tra"
    };

    /**
     * Four auction actions, read by index.
     */
    public final String[] auctionActions =
    {
        "Bán đấu giá", "Giá không mặc cả", "Kiểm tra", "Tự đặt"
    };

    public final String[] equipPetOther =
    {
        "Trang bị", "PET", "Cái khác"
    };

    /**
     * pageNavDown and pageNavUp each drop one of the two paging labels from pageNavAll. Index 1 is
     * therefore "Trang trên" in pageNavAll and pageNavUp but "Trang dưới" in pageNavDown, and only
     * pageNavAll has an index 2.
     */
    public final String[] pageNavAll =
    {
        "Vào", "Trang trên", "Trang dưới"
    };

    public final String[] pageNavDown =
    {
        "Vào", "Trang dưới"
    };

    public final String[] pageNavUp =
    {
        "Vào", "Trang trên"
    };

    public final String[] runModes =
    {
        "1 mình chạy", "Tổ đội chạy"
    };

    /**
     * Row 0 has eight actions. Row 1 has five, in the same order, matching row-0 positions 0, 1,
     * 2, 4 and 6. For example, "Phòng ngự" is index 3 in row 1 but index 4 in row 0, so an index
     * taken from row 1 must be remapped before it is compared with row 0.
     */
    public final String[][] combatActions =
    {
        { "Tấn công", "Kĩ năng", "Đạo cụ", "Bắt", "Phòng ngự", "Kêu gọi", "chạy", "Tự động" },
        { "Tấn công", "Kĩ năng", "Đạo cụ", "Phòng ngự", "chạy" }
    };

    public final String[] networkTypes =
    {
        "wap", "net"
    };

    public final String[] toggleStates =
    {
        "Khởi động", "Tắt"
    };

    public final String[] soundSettings =
    {
        "Liên kết mạng", "Âm thanh game", "Hiệu ứng hình ảnh"
    };

    public final String[] pathActions =
    {
        "Tìm đường", "Đưa"
    };

    /**
     * Three rows with two, three and six actions. Each row is read by position.
     */
    public final String[][] guildActions =
    {
        { "Xin ra nhập", "Kiểm tra cụ thể" },
        { "Đồng ý", "Từ chối", "Kiểm tra" },
        { "Nhận chức và từ chức", "Đuổi khỏi bang hội", "Rời  khỏi bang hội", "Kiểm tra thông tin", "Chuyển nhượng bang chủ", "Thêm hảo hữu" }
    };

    public final String[] learnCheckActions =
    {
        "học", "Kiểm tra"
    };

    public final String[] removeGemAction =
    {
        "Gỡ bảo thạch"
    };

    public final String[] addItemActions =
    {
        "Thêm Trang bị", "Thêm Bùa Gỡ "
    };

    public final String[] addCheckLabels =
    {
        "Thêm", "Kiểm tra"
    };

    public final String[] removeCheckLabels =
    {
        "gỡ", "Kiểm tra"
    };

    public final String[] openCheckLabels =
    {
        "Mở", "Kiểm tra"
    };

    public final String[] checkOnly =
    {
        "Kiểm tra"
    };

    public final String[] repairCheckLabels =
    {
        "Sửa", "Kiểm tra"
    };

    public final String[] openAddCheckLabels =
    {
        "Mở", "Thêm", "Kiểm tra"
    };

    public final String[] sendSellCheckLabels =
    {
        "Gửi bán", "Kiểm tra"
    };

    public final String[] checkRemoveFinishLabels =
    {
        "Kiểm tra", "gỡ", "Kết thúc tu luyện"
    };

    public final String[] checkRemoveTrainLabels =
    {
        "Kiểm tra", "gỡ", "Tu luyện"
    };

    public final String[] equipCheckMoveRemoveFinish =
    {
        "Trang bị", "Kiểm tra", "Di chuyển", "Vứt bỏ", "Kết thúc tu luyện"
    };

    public final String[] equipCheckMoveRemoveTrain =
    {
        "Trang bị", "Kiểm tra", "Di chuyển", "Vứt bỏ", "Tu luyện"
    };

    public final String[] checkMoveRemove =
    {
        "Kiểm tra", "Di chuyển", "Vứt bỏ"
    };

    /**
     * Twelve options, the same count as the rows of enhanceActionGroups, so any valid index into
     * this array is also a valid row index there.
     */
    public final String[] enhanceOptions =
    {
        "giám định", "Nạm", "Đục lỗ", "Tinh luyện",
        "Cường hóa", "Tinh luyện bảo thạch hợp thành",
        "Cường hóa bảo thạch hợp thành",
        "bảo thạch hợp thành", "tháo Trang bị",
        "Thần binh tăng lv", "Sửa đặc biệt",
        "thêm độ bền"
    };

    /**
     * Rows 0 to 9 hold three labels each, but rows 10 and 11 hold only two. Code that always reads
     * three slots per row would run past the end of the last two rows.
     */
    public final String[][] enhanceActionGroups =
    {
        { "Thêm Trang bị", "Thêm bùa giám định", "Thêm bùa may mắn" },
        { "Thêm trang bị", "Thêm bảo thạch", "Thêm Nạm bùa" },
        { "Thêm Trang bị", "Thêm kim cương toản", "Thêm bùa may mắn" },
        { "Thêm Trang bị", "Thêm Tinh luyện thạch", "Thêm bùa Tinh luyện" },
        { "Thêm Trang bị", "Thêm Cường hóa thạch", "Thêm bùa hộ mệnh Cường hóa " },
        { "Thêm Tinh luyện thạch", "Thêm Tinh luyện thạch", "Thêm bùa may mắn" },
        { "Thêm Cường hóa thạch", "Thêm Cường hóa thạch", "Thêm bùa may mắn" },
        { "Thêm bảothạch", "Thêm bảothạch", "Thêm bùa may mắn " },
        { "tháo làm nguyên liệu Trang bị Nhân vật", "tháo làm nguyên liệu Trang bị PET ", "tháo để Cường hóa,cải thiện nguyên liệu" },
        { "Thêm thần binh", "Thêm Hồng Mông Thạch", "Thêm bùa bảo để" },
        { "Thêm Trang bị", "Thêm thép nham thạch" },
        { "Thêm Trang bị", "Thêm quang mang thạch" }
    };

    /**
     * chooseRemoveCheck and chooseCheck share "lựa chọn" at index 0. "Kiểm tra" is at index 2 in
     * the first but at index 1 in the second.
     */
    public final String[] chooseRemoveCheck =
    {
        "lựa chọn", "gỡ", "Kiểm tra"
    };

    public final String[] chooseCheck =
    {
        "lựa chọn", "Kiểm tra"
    };

    /**
     * Three column labels, read by position.
     */
    public final String[] timeCountCost =
    {
        "Thời gian", "số lần", "chi phí"
    };

    public final String[] obtainCheck =
    {
        "lấy ra", "Kiểm tra"
    };

    public final String[] sendCheck =
    {
        "gửi vào", "Kiểm tra"
    };

    public final String[] openCheck =
    {
        "Mở", "Kiểm tra"
    };

    /**
     * loginOptions has four entries and loginMenu has three. Only index 0 holds the same label in
     * both, so indices from one list don't carry over to the other.
     */
    public final String[] loginOptions =
    {
        "đăng nhập game", "đăng nhập tài khoản", "Đổi mật khẩu", "Thiết lập game"
    };

    public final String[] loginMenu =
    {
        "đăng nhập game", "Đăng kí tài khoản", "Thoát game"
    };

    /**
     * territoryActionsNoPrev drops "Trang trước" and territoryActionsNoNext drops "Trang sau",
     * leaving six entries each. Indices 0 to 4 match in all three arrays. Index 5 is "Trang trước"
     * here and in territoryActionsNoNext, but "Trang sau" in territoryActionsNoPrev, and only this
     * full list has an index 6.
     */
    public final String[] territoryActions =
    {
        "Sử dụng", "Giành được", "Kiểm tra", "Khai hoang", "Rời khỏi", "Trang trước", "Trang sau"
    };

    public final String[] territoryActionsNoPrev =
    {
        "Sử dụng", "Giành được", "Kiểm tra", "Khai hoang", "Rời khỏi", "Trang sau"
    };

    public final String[] territoryActionsNoNext =
    {
        "Sử dụng", "Giành được", "Kiểm tra", "Khai hoang", "Rời khỏi", "Trang trước"
    };

    public final String[] claimLabel =
    {
        "Khai hoang"
    };

    public final String[] buyCheck =
    {
        "Mua", "Kiểm tra"
    };

    public final String[] sellCheck =
    {
        "Bán", "Kiểm tra"
    };

    public final String[] openShowCheck =
    {
        "Mở ra", "Kiểm tra"
    };

    public final String[] weaponGuardRank =
    {
        "Vũ khí", "Hộ Giáp", "Hạng Quyển"
    };

    public final String[] swapRemoveCheck =
    {
        "Đổi", "Tháo ra", "Kiểm tra"
    };

    public final String[] equipCheck =
    {
        "Trang bị", "Kiểm tra"
    };

    /**
     * bornLabels, treasureLabels and lifeTwoLabels are two-part labels. treasureLabels holds the
     * same word twice.
     */
    public final String[] bornLabels =
    {
        "Dã", "sinh"
    };

    public final String[] treasureLabels =
    {
        "Bảo","Bảo"
    };

    public final String[] lifeTwoLabels =
    {
        "Đời", "2"
    };


    /**
     * Same two labels as buyCheck, but a separate array instance.
     */
    public final String[] buyCheck2 =
    {
        "Mua", "Kiểm tra"
    };

    public final String[] nameLvStatus =
    {
        "Tên", "lv", "trạng thái"
    };

    public final String[] sendRaiseCheck =
    {
        "gửi nuôi", "Kiểm tra"
    };

    public final String[] takeBackCheck =
    {
        "Lấy lại", "Kiểm tra"
    };

    /**
     * Three rows holding three, one and one labels. A position above 0 is valid only in row 0.
     */
    public final String[][] loginCharacterOptions =
    {
        { "Kiểm tra", "Chat", "Thêm hảo hữu" },
        { "Kiểm tra PET" },
        { "Kiểm traBang hội" }
    };

    /**
     * Two character actions, read by index.
     */
    public final String[] companionOptions =
    {
        "Nhân vật đăng nhập", "xóa nhân vật"
    };

    /**
     * Five labels, read by position.
     */
    public final String[] returnLabel =
    {
        "Bạn được chu cấp", "Tự động tu luyện", "Dừng tu luyện", "Lấy kinh nghiệm", "Nạp"
    };

    public final String[] companionLabels =
    {
        "Đuổi về"
    };

    /**
     * From here to shopZones each name describes the entries of the array after it, not its own:
     * removeLockCheck holds the add-lock menu, resultLabels the unlock menu, checkLeave the three
     * settings tabs, checkOpen/checkAddInto/huntingOptions the trade offer menus, sendRaiseLabels
     * the VIP functions, equipmentLabels the pet-raising menu, buyCheckDeposit the mall tabs,
     * openCheckSimple the mall item menu, marketZones the open menu and shopZones the zone titles.
     * Readers pick the array by its entries.
     */
    public final String[] addLockCheck =
    {
        "Thế thân của tôi", "Thế thân được chu cấp"
    };

    /**
     * removeLockCheck and resultLabels both have "Kiểm tra" at index 1. Only their entry at index
     * 0 differs.
     */
    public final String[] removeLockCheck =
    {
        "Thêm khóa", "Kiểm tra"
    };

    public final String[] resultLabels =
    {
        "Tháo khóa", "Kiểm tra"
    };

    public final String[] checkLeave =
    {
        "Công năng", "Kết quả", "Thuyết minh"
    };

    public final String[] checkOpen =
    {
        "Kiểm tra", "Rời khỏi"
    };

    public final String[] checkAddInto =
    {
        "Kiểm tra", "Mở ra"
    };

    public final String[] huntingOptions =
    {
        "Kiểm tra", "Thêm vào"
    };

    /**
     * Six entries, read by position.
     */
    public final String[] sendRaiseLabels =
    {
        "Săn bắt từ xa", "Kho PET", "Tiền Trang từ xa", "Thương điếm bên người", "Lễ bao mỗi ngày", "List đặc quyền"
    };

    public final String[] equipmentLabels =
    {
        "gửi nuôi", "Lấy lại"
    };

    /**
     * Five tab titles, read by index.
     */
    public final String[] buyCheckDeposit =
    {
        "Trang bị", "Linh Thạch", "Linh Dược", "PET", "Giúp đõ"
    };

    public final String[] openCheckSimple =
    {
        "Mua", "Kiểm tra", "Nạp"
    };

    public final String[] marketZones =
    {
        "Mở ra", "Kiểm tra"
    };

    /**
     * Five zone titles, read by index.
     */
    public final String[] shopZones =
    {
        "Khu bán chạy", "Khu giá ưu đãi", "Khu Nguyên Bảo", "Khu Thông Bảo", "Khu Miêu Sát"
    };

    /**
     * Declared last, so initReady runs only after every other initializer above has finished. Code
     * reached from those earlier initializers that reads ready before this point sees the default
     * false.
     */
    public final boolean ready = initReady();

    /**
     * Unicode escapes in Java source stand for the same characters as text written directly, so an
     * escaped entry may be edited in either form without changing its value. The returned array is
     * read by position.
     */
    static String[] initTips()
    {
        String[] mainMenu =
        {
            "thần tốc game ", "đăng nhập game", "Đăng kí tài khoản", "Thiết lập game", "Về game", "Thoát game"
        };
        String[] iconsTitles =
        {
            "Nhân vật",
            "Email",
            "Sư đồ",
            "Chat",
            "PET",
            "Quan hệ xã hội",
            "Bản Đồ",
            "Đồng đội",
            "Túi đồ",
            "Bang hội",
            "H\u1ec7 Th\u1ed1ng",
            "Nhiệm vụ"
        };
        return new String[]
        {
            "N\u00fat che ng\u01b0\u1eddi ch\u01a1i gi\u00fap ng\u01b0\u1eddi ch\u01a1i l\u1ef1a ch\u1ecdn nhanh NPC",
            "\u1ea5n n\u00fat t\u1eaft c\u1ea1nh  b\u1ea3n \u0111\u1ed3 nh\u1ecf \u0111\u1ec3 hi\u1ec7n ra c\u1eeda s\u1ed5 r\u00fat g\u1ecdn",
            "T\u1ed5 \u0111\u1ed9i gi\u00fap th\u1ef1c hi\u1ec7n nhi\u1ec7m v\u1ee5 d\u1ec5 d\u00e0ng",
            "C\u00e2n c\u1ed1t \u1ea3nh h\u01b0\u1edfng gi\u00e1 tr\u1ecb sinh m\u1ec7nh",
            "Linh l\u1ef1c \u1ea3nh h\u01b0\u1edfng gi\u00e1 tr\u1ecb ph\u00e1p l\u1ef1c",
            "n\u0103ng l\u01b0\u1ee3ng \u1ea3nh h\u01b0\u1edfng v\u1eadt c\u00f4ng v\u00e0 v\u1eadt ph\u00f2ng",
            "tr\u00ed l\u1ef1c \u1ea3nh h\u01b0\u1edfng ph\u00e1p c\u00f4ng v\u00e0 ph\u00e1p ph\u00f2ng",
            "nhanh nh\u1eb9n \u1ea3nh h\u01b0\u1edfng t\u1ed1c \u0111\u1ed9 ra \u0111\u00f2n",
            "l\u00fac game b\u1ecb gi\u1eadt th\u1eed t\u1eaft hi\u1ec7u \u1ee9ng hi\u1ec7n th\u1ecb trong thi\u1ebft l\u1eadp h\u1ec7 th\u1ed1ng",
            "M\u1ed7i t\u0103ng 3lv nh\u1eadn \u0111\u01b0\u1ee3c 1 \u0111i\u1ec3m k\u0129 n\u0103ng thi\u00ean ph\u00fa",
            "giao d\u1ecbch PET ph\u1ea3i b\u1ecf v\u00e0o t\u00fai c\u00e0n kh\u00f4n",
            "d\u00f9ng th\u1ebb c\u1eafm m\u00e1y t\u0103ng th\u1eddi gian c\u1eafm m\u00e1y",
            "M\u1ed7i ng\u00e0y 0h thi\u1ebft l\u1eadp l\u1ea1i c\u1eafm m\u00e1y,\u0111\u1eebng l\u00e3ng ph\u00ed",
            "Chu\u1ed3ng PET \u0111\u1ea7y c\u00f3 th\u1ec3 g\u1eedi \u1edf ch\u1ed7 Vu Y",
            "Th\u1ebf th\u00e2n b\u1ea3o b\u1ea3o c\u00f3 th\u1ec3 gi\u00fap nh\u1eadn \u0111\u01b0\u1ee3c th\u00eam kinh nghi\u1ec7m",
            "H\u1ea3o h\u1eefu cao h\u01a1n m\u00ecnh 20lv nh\u1eadn nu\u00f4i th\u1ebf th\u00e2n s\u1ebd ti\u00eau hao th\u1eddi gian tu luy\u1ec7n 3 l\u1ea7n",
            "M\u1ed7i nh\u00e2n v\u1eadt ch\u1ec9 mang t\u1ed1i \u0111a 6 t\u00fai \u0111\u1ed3",
            "d\u00f9ng b\u00f9a t\u0103ng lv t\u00fai \u0111\u1ec3 m\u1edf r\u1ed9ng \u00f4 tr\u1ed1ng t\u00fai \u0111\u1ed3",
            "lv 10 tr\u1edf l\u00ean c\u00f3 th\u1ec3 tham gia bang h\u1ed9i",
            "lv 30 tr\u1edf l\u00ean c\u00f3 th\u1ec3 l\u1eadp bang h\u1ed9i",
            "K\u0129 n\u0103ng bang h\u1ed9i c\u00f3 th\u1ec3 nh\u1eafc nh\u1edf thu\u1ed9c t\u00ednh nh\u00e2n v\u1eadt",
            "lv 20 tr\u1edf xu\u1ed1ng kh\u00f4ng th\u1ec3 PK",
            "S\u01b0 \u0111\u1ed3 t\u1ed5 \u0111\u1ed9i luy\u1ec7n lv s\u1ebd c\u00f3 th\u00eam kinh nghi\u1ec7m",
            "\u0111\u1ed3 \u0111\u1ec7 t\u0103ng lv s\u01b0 ph\u1ee5 c\u0169ng nh\u1eadn \u0111\u01b0\u1ee3c kinh nghi\u1ec7m",
            "c\u0103n c\u1ee9 \u0111\u1ed3 \u0111\u1ec7 xu\u1ea5t s\u01b0,s\u01b0 ph\u1ee5 nh\u1eadn \u0111\u01b0\u1ee3c danh hi\u1ec7u \u0111\u1eb7c bi\u1ec7t",
            "M\u1ed7i b\u1ea3ng x\u1ebfp h\u1ea1ng \u0111\u1ec1u c\u00f3 \u0111i\u1ec1u ki\u1ec7n th\u1ea5p nh\u1ea5t x\u1ebfp h\u1ea1ng",
            "nguy\u00ean li\u1ec7u s\u1ea3n xu\u1ea5t trang b\u1ecb nh\u1eadn \u0111\u01b0\u1ee3c th\u00f4ng qua s\u01b0u t\u1eadp ho\u1eb7c g\u1ee1 trang b\u1ecb",
            "nguy\u00ean li\u1ec7u s\u1ea3n xu\u1ea5t thu\u1ed1c nh\u1eadn \u0111\u01b0\u1ee3c th\u00f4ng qua tr\u1ed3ng tr\u1ecdt cu\u1ed9c s\u1ed1ng",
            "t\u0103ng lv th\u1ea7n binh \u0111\u1ec1 cao lv s\u1eed d\u1ee5ng th\u1ea7n binh,ph\u1ea3i c\u1ea9n th\u1eadn",
            "\u0111\u00e1nh qu\u00e1i hay pk ch\u1ebft s\u1ebd b\u1ecb m\u1ea5t ti\u1ec1n \u0111\u1ed3ng ho\u1eb7c kinh nghi\u1ec7m",
            "t\u1ec9 th\u00ed th\u1ea5t b\u1ea1i kh\u00f4ng ch\u1ecbu ph\u1ea1t ch\u1ebft",
            "m\u1ed7i ng\u00e0y c\u00f3 th\u1ec3 g\u1eb7p h\u1ed3 b\u00e1n ti\u00ean b\u00f3i 1 qu\u1ebb",
            "trang b\u1ecb PET nh\u1eadn \u0111\u01b0\u1ee3c qua sinh s\u1ea3n",
            "t\u0103ng lv ph\u00e1p b\u1ea3o c\u00f3 x\u00e1c su\u1ea5t nh\u1eadn \u0111\u01b0\u1ee3c k\u0129 n\u0103ng ph\u00e1p b\u1ea3o ",
            "t\u0103ng lv ph\u00e1p b\u1ea3o c\u00f3 x\u00e1c su\u1ea5t nh\u1eadn \u0111\u01b0\u1ee3c k\u0129 n\u0103ng ph\u00e1p b\u1ea3o ",
            "l\u1ec5 bao online \u1ea5n v\u00e0o bi\u1ec3u t\u01b0\u1ee3ng \u0111\u1ec3 nh\u1eadn",
            "nh\u1eadn Email \u0111\u00fang gi\u1edd,qu\u00e1 h\u1ea1n s\u1ebd b\u1ecb x\u00f3a",
            "gi\u00e1m \u0111\u1ecbnh trang b\u1ecb th\u1ea5t b\u1ea1i c\u00f3 th\u1ec3 gi\u00e1m \u0111\u1ecbnh l\u1ea1i",
            "M\u1ed7i ph\u00fat trong ph\u00f2ng luy\u1ec7n c\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c 1 l\u1ea7n kinh nghi\u1ec7m",
            "Th\u1ebb luy\u1ec7n c\u00f4ng t\u0103ng th\u1eddi gian luy\u1ec7n c\u00f4ng",
            "d\u00f9ng b\u00f9a c\u01b0\u1eddng h\u00f3a n\u1ebfu th\u1ea5t b\u1ea1i c\u0169ng kh\u00f4ng b\u1ecb tr\u1eeb lv c\u01b0\u1eddng h\u00f3a",
            "K\u1ef5 ti\u00eau hao bao nhi\u00eau th\u1ec3 l\u1ef1c s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c b\u1ea5y nhi\u00eau kinh nghi\u1ec7m",
            "T\u1ed5 \u0111\u1ed9i thi\u1ebft l\u1eadp \u0111\u1ed5 kim t\u1ec9 th\u00ed do \u0111\u1ed9i tr\u01b0\u1edfng m\u1ea5t v\u00e0 nh\u1eadn kinh nghi\u1ec7m",
            "c\u1eeda s\u1ed5 t\u1eaft c\u00f3 th\u1ec3 d\u00f9ng nhanh thu\u1ed1c h\u1ed3i huy\u1ebft h\u1ed3i lam",
            "c\u1eeda s\u1ed5 t\u1eaft c\u00f3 th\u1ec3 t\u1eaft m\u1edf c\u1eafm m\u00e1y",
            "c\u1eeda s\u1ed5 t\u1eaft c\u00f3 th\u1ec3 hi\u1ec7n th\u1ecb ho\u1eb7c che nhanh ho\u1eb7c ng\u01b0\u1eddi ch\u01a1i",
            "c\u1eeda s\u1ed5 t\u1eaft c\u00f3 th\u1ec3 m\u1edf th\u00f4ng b\u00e1o h\u1ec7 th\u1ed1ng",
            "tr\u00fang tr\u1ea1ng th\u00e1i tr\u00e0o ph\u00fang c\u00f3 x\u00e1c su\u1ea5t c\u01b0\u1ee1ng ch\u1ebf tr\u00e0o ph\u00fang ph\u1ed5 th\u00f4ng t\u1ea5n c\u00f4ng",
            "t\u1ed5n th\u01b0\u01a1ng do t\u1ea5n c\u00f4ng ch\u00ed m\u1ea1ng v\u00e0 max m\u00e1u ng\u01b0\u1eddi b\u1ecb t\u1ea5n c\u00f4ng c\u00f3 li\u00ean quan",
            "T\u1ea5n c\u00f4ng xuy\u00ean th\u1ea5u c\u00f3 th\u1ec3 xem th\u01b0\u1eddng ph\u00f2ng ng\u1ef1 t\u01b0\u01a1ng \u1ee9ng m\u1ee9c \u0111\u1ed9 nh\u1ea5t \u0111inh c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng",
            "ng\u01b0\u1eddi ch\u01a1i b\u1ecb ni\u00eam phong kh\u00f4ng th\u1ec3 \u0111\u00e1nh nh\u01b0ng b\u1ecb t\u1ea5n c\u00f4ng c\u0169ng kh\u00f4ng b\u1ecb t\u1ed5n th\u01b0\u01a1ng",
            "t\u1ed5n th\u01b0\u01a1ng tr\u00fang \u0111\u1ed9c ch\u1ecbu \u1ea3nh h\u01b0\u1edfng ph\u00f2ng ng\u1ef1 \u0111\u1ed1i ph\u01b0\u01a1ng v\u00e0 b\u1ea3n th\u00e2n t\u1ea5n c\u00f4ng",
            "tu luy\u1ec7n ph\u00e1p b\u1ea3o t\u0103ng lv ph\u00e1p b\u1ea3o",
            "h\u1ee3p th\u00e0nh thu\u1ed9c t\u00ednh ph\u00e1p b\u1ea3o v\u1edbi \u0111\u1ed9 ph\u00f9 h\u1ee3p ph\u00e1p b\u1ea3o c\u00f3 li\u00ean quan",
            "nh\u01b0 \u00fd b\u1ea3o b\u1ea3o c\u00f3 th\u1ec3 d\u00f9ng luy\u1ec7n h\u00f3a PET",
            "tr\u1ea1ng th\u00e1i c\u1ee7a nhi\u1ec1u con c\u00f9ng lo\u1ea1i ch\u1ec9 c\u00f3 con hi\u1ec7u qu\u1ea3 l\u1edbn nh\u1ea5t m\u1edbi c\u00f3 t\u00e1c d\u1ee5ng"
        };
    }

    /**
     * Returns a new two-dimensional array on each call. Rows 3 and 4 hold the digits "1" to "5" as
     * strings, so choice k reads String.valueOf(k+1). For example, choice 0 reads index 1, which
     * is "1".
     */
    static String[][] initCreationOptions()
    {
        String[] statDescriptions =
        {
            "Cân cốt：tăng max sinh mệnh",
            "Linh Lực：tăng max pháp lực",
            "Sức mạnh：tăng công kích vl,và độ chính xác",
            "Trí lực：tăng công kích pháp thuật",
            "Nhanh nhẹn：tăng tốc độ xuất chiêu và né tránh"
        };
        return new String[][]
        {
            { "Chủng Tộc：", "Tiên", "nhân", "Yêu", "Q\u1ee7y" },
            { "Giới tính：", "Nữ", "Nam" },
            { "Nhân Vật：", "T", "N", "D" },
            { "kiểu tóc：", "1", "2", "3", "4", "5" },
            { "kiểu mặt：", "1", "2", "3", "4", "5" }
        };
    }

    /**
     * Returns the six server-status labels assigned to serverStates.
     */
    static String[] initServerStates()
    {
        String[] loginLabels =
        {
            "Tài khoản：",
            "mật khẩu：",
            "đăng nhập game",
            "Đăng kí tài khoản",
            "Đổi mật khẩu",
            "Thiết lập game"
        };
        return new String[]
        {
            "Mở mới", "trôi chảy", "Tốt", "Bận", "đầy", "bảo dưỡng"
        };
    }

    /**
     * In the byte table below, the second row lists, for each entry of combatActions[1], that
     * label's position in combatActions[0]. For example, position 3 holds 4 because "Phòng ngự" is
     * index 4 in row 0. The method itself returns the three labels assigned to trafficLabels.
     */
    static String[] initTrafficLabels()
    {
        // indices into the rows of combatActions
        byte[][] combatActionIndices = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 0, 1, 2, 4, 6 } };
        return new String[]
        {
            "Gửi lưu lượng:", "Nhận lưu lượng:", "Tổng thời gian dùng game:"
        };
    }

    /**
     * Returns the four action labels assigned to additionalDialogs.
     */
    static String[] initDialogActions()
    {
        String[] dialogOptions =
        {
                "Ta đi ngay.",
                "Đúng vậy."
        };
        String[] qualityTags =
        {
            "\uff5c04T\u1ed5n h\u1ea1i", "\uff5c03Ph\u1ed5 th\u00f4ng\uff08tr\u1eafng\uff09",
            "\uff5c07h\u1ea1 ph\u1ea9m (xanh)\uff09", "\uff5c05trung ph\u1ea9m (lam)",
            "\uff5c09th\u01b0\u1ee3ng ph\u1ea9m (t\u00edm)", "\uff5c08ti\u00ean ph\u1ea9m (cam)",
            "\uff5c11th\u1ea7n ph\u1ea9m (v\u00e0ng nh\u1ea1)"
        };
        String[] classNames =
        {
            "Long Ngâm Kiếm Khách", "Tam Thanh Pháp Sư", "Vạn Biến Q\u1ee7y Đạo", 
            "Lao Sơn Đạo Sĩ", "Thiết Y Lực Sĩ", "Hồi Xuân Dược Sư", 
            "Huyền Y Thích Khách", "Thần Mộc Khống Phù Sư"
        };
        String[] dyeColorTags =
        {
            "[|1] |01Đen", "[|2] |02trắng", "[|3] |03Đỏ", "[|4] |04Lam", "[|5] |05Vàng", "[|6] |06Xanh"
        };
        return new String[]
        {
            "Trả lời", "Lĩnh", "Xóa", "Thêm hảo hữu"
        };
    }

    /**
     * The builder calls run in the order written, and the result of the last call becomes labelJ.
     */
    static String initLabelJ()
    {
        ActionRecord.buildSetCode( 10203 );
        return ActionRecord.buildSetCode( 10261 );
    }

    /**
     * Returns the buildGoCode(0) result, which becomes labelM and the first entry of both
     * equipmentSlots and inventoryFilters.
     */
    static String initLabelM()
    {
        ActionRecord.buildSetCode( 10262 );
        return ActionRecord.buildGoCode( 0 );
    }

    /**
     * Three builder calls run in order, and the third one's result becomes labelP.
     */
    static String initLabelP()
    {
        ActionRecord.buildSetCode( 10185 );
        ActionRecord.buildSetCode( 10017 );
        return ActionRecord.buildSetCode( 10101 );
    }

    /**
     * Returns the six channel names assigned to channelNames.
     */
    static String[] initChannelNames()
    {
        String[] blockTaunts =
        {
            "Kh\u00f4ng gi\u1ecfi\uff5e!", "D\u00e1m ra tay m\u1ea1nh ch\u00fat\uff5e!",
            "L\u1eeba \u0111\u1ea3o\uff5e\uff01C\u0169ng may ta \u0111\u1ee1 \u0111\u01b0\u1ee3c!",
            "Defense hi\u1ec3u kh\u00f4ng?"
        };
        String[] hurtTaunts =
        {
            "Gi\u1ebft,ra tay n\u1eb7ng th\u1ebf!",
            "b\u1ecb \u0111\u00e1nh m\u1ea5t tr\u1ee9ng r\u1ed3i\uff5e",
            "L\u1eeba \u0111\u1ea3o\uff5e\u0111\u00e1nh ta gh\u00ea qu\u00e1\uff01", "ai yo\uff5e",
            "M\u00e1 m\u00e0y\uff5e",
            "ta g\u1ecdi th\u1ee7 l\u0129nh s\u01a1n d\u01b0\u01a1ng \u0111\u00e1nh ng\u01b0\u01a1i\uff5e",
            "be\uff5ebe\uff5e"
        };
        return new String[]
        {
            "Khu vực", "Thế giới", "Trận hình", "Bang hội", "Đồng đội", "Chat"
        };
    }

    /**
     * Returns true unconditionally. Whether ready is observed as true depends only on it being the
     * last field assigned.
     */
    static boolean initReady()
    {
        String[] petTabs =
        {
            "Ph\u1ed1i \u0111i\u1ec3m PET", "Th\u00f4ng tin PET", "\u0110\u00e1nh gi\u00e1 PET"
        };
        String[] statusHeaders =
        {
            "Tr\u1ea1ng th\u00e1iT\u00ean", "Th\u1eddi gian c\u00f2n l\u1ea1i"
        };
        String[] territoryActionsBase =
        {
            "S\u1eed d\u1ee5ng", "Gi\u00e0nh \u0111\u01b0\u1ee3c", "Ki\u1ec3m tra", "Khai hoang",
            "R\u1eddi kh\u1ecfi"
        };
        String[] rankingNames =
        {
            "b\u1ea3ng x\u1ebfp h\u1ea1ng lv", "B\u1ea3ng x\u1ebfp h\u1ea1ng t\u00e0i s\u1ea3n",
            "B\u1ea3ng x\u1ebfp h\u1ea1ng t\u1ed9i \u00e1c", "B\u1ea3ng x\u1ebfp h\u1ea1ng s\u1ee9c h\u00fat",
            "B\u1ea3ng x\u1ebfp h\u1ea1ng chi\u1ebfn t\u00edch",
            "B\u1ea3ng x\u1ebfp h\u1ea1ng \u0111\u1ea5u tr\u01b0\u1eddng",
            "B\u1ea3ng x\u1ebfp h\u1ea1ng th\u00e0nh t\u1ef1u", "B\u1ea3ng x\u1ebfp h\u1ea1ng PET",
            "B\u1ea3ng x\u1ebfp h\u1ea1ng trang b\u1ecb", "B\u1ea3ng x\u1ebfp h\u1ea1ng bang h\u1ed9i"
        };
        return true;
    }

}
