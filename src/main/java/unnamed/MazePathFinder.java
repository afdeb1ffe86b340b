/*
 * Searches a byte grid for a route from a seeded start to target, moving one cell up, right, down
 * or left. openSet holds candidate paths sorted by ascending cost. findPath repeatedly takes the
 * cheapest path, returns it if it ends on target, and otherwise extends it by each unvisited,
 * unblocked neighbour. Before calling, the caller must set openSet, visited and target and seed
 * openSet with a start path.
 */
package unnamed;

import java.util.Hashtable;

public final class MazePathFinder {
    public         Point     target;
    public              ObjectList                openSet;
    public              ObjectList                closedSet;
    public              Hashtable                visited;
    public              ItemStack                 startNode;
    public              Point     start;
    public              Point                             current;
    public              byte[][]                          grid;
    private              ObjectList                neighbors;

    public MazePathFinder(byte[][] grid) {
        this.grid = grid;
    }

    /**
     * Each open node is an ItemStack whose item is the path of Points so far and whose quantity is
     * its cost; the method returns that path once its last point equals target, or null when no
     * candidates remain.
     */
    public ObjectList findPath() {
        while (openSet.size() > 0) {

            ItemStack currentNode = (ItemStack) openSet.get(0);
            // xóa bỏ nút đầu tiên.
            openSet.removeAt(0);
            Point current = (Point) currentNode.item.get(currentNode.item.size() - 1);
            // Kiểm tra xem điểm cuối của đường đi có trùng với đích hay không ?
            if (current.equals(target)) {
                return currentNode.item;
            }

            if (neighbors == null) {
                neighbors = new ObjectList(8);
            } else {
                neighbors.clear();
            }
            // Neighbours are tried in the order up, right, down, left; the list is a reused field,
            // cleared for each node.
            neighbors.add(new Point(current.x, current.y - 1));
            neighbors.add(new Point(current.x + 1, current.y));
            neighbors.add(new Point(current.x, current.y + 1));
            neighbors.add(new Point(current.x - 1, current.y));
            int neighborCount = neighbors.size();

            neighborLoop:
            for (int i = 0; i < neighborCount; i++) {
                Point neighbor = (Point) neighbors.get(i);
                // A cell is marked visited before the blocked test, so blocked cells are never
                // tested twice either; the lookup relies on Point's equals and hashCode.
                if (visited.containsKey(neighbor)) {
                    continue;
                }
                visited.put(neighbor, "");
                // Cells off the grid or with bit 7 set block, and are skipped.
                if (isBlocked(neighbor.x, neighbor.y)) {
                    continue;
                }

                // The parent path is copied so that sibling paths do not share one list.
                ObjectList newPath = new ObjectList();
                for (int j = 0; j < currentNode.item.size(); j++) {
                    newPath.add(currentNode.item.get(j));
                }
                newPath.add(neighbor);
                // Cost is the parent's cost plus the neighbour's Manhattan distance to target. For
                // example, parent cost 4, neighbour (2,3) and target (5,1) give 4 + 3 + 2 = 9.
                int cost = currentNode.quantity + (Math.abs(neighbor.x - target.x) + Math.abs(neighbor.y - target.y));
                // Chèn vào trước nút đầu tiên có chi phí không nhỏ hơn, nếu không thì thêm vào cuối
                for (int j = 0; j < openSet.size(); j++) {
                    ItemStack node = (ItemStack) openSet.get(j);
                    // Equal costs go ahead of existing ones: with open costs 3, 5, 5, a new cost
                    // of 5 is inserted at index 1.
                    if (node.quantity >= cost) {
                        openSet.insert(new ItemStack(this, cost, newPath), j);
                        continue neighborLoop;
                    }
                }
                openSet.add(new ItemStack(this, cost, newPath));
            }
        }
        return null;
    }

    public final boolean isBlocked(int x, int y) {
        // The grid is indexed [x][y], and the y bound comes from grid[0], which is read only when
        // x is in range. A cell of (byte)0x80 has bit 7 set and blocks; 0x7F does not.
        if (x < 0 || x >= grid.length || y < 0 || y >= grid[0].length) {
            return true;
        }
        if ((grid[x][y] >> 7 & 1) == 1) {
            return true;
        }
        return false;
    }

}
