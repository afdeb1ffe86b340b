/*
 * Pairs a quantity with an item list; the constructor sets both.
 */
package unnamed;

public final class ItemStack {

    public int quantity;
    public ObjectList item;

    public ItemStack(MazePathFinder mapCanvas, int count, ObjectList item) {
        this.quantity = count;
        this.item = item;
    }

}
