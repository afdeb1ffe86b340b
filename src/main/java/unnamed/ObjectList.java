/*
 * A growable object array list: elements[0..count) holds the live items, in insertion order unless
 * insert or removeAt shifts them. The constructor sets capacityIncrement to 0 and nothing changes
 * it, so every growth doubles the array, or grows it just to the needed size when doubling is too
 * small. Searches use equals for non-null targets and == for null, and removals null the freed
 * slot so the array does not keep the reference.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ObjectList {
    private Object[] elements;
    private int count;
    private int capacityIncrement;

    /**
     * A negative capacity throws; 0 is allowed and grows on the first add.
     */
    private ObjectList(int capacity, int increment) {
        if (capacity < 0) {
            throw new IllegalArgumentException(new StringBuffer().append("Illegal Capacity: ").append(capacity).toString());
        }
        this.elements = new Object[capacity];
        this.capacityIncrement = 0;
    }

    public ObjectList(int capacity) {
        this(capacity, 0);
    }

    public ObjectList() {
        this(10);
    }

    /**
     * Copies only the first count items; dest must hold at least count slots or the copy throws.
     */
    public final void copyTo(Object[] dest) {
        System.arraycopy(this.elements, 0, dest, 0, this.count);
    }

    /**
     * For example, a full array of 10 grows to 20. An empty array of 0 doubles to 0, which is
     * below minCapacity 1, so it grows to 1.
     */
    private void ensureCapacity(int minCapacity) {
        int oldCapacity = this.elements.length;
        Object[] oldElements = this.elements;
        int newCapacity;
        if ((newCapacity = this.capacityIncrement > 0 ? oldCapacity + this.capacityIncrement : oldCapacity << 1) < minCapacity) {
            newCapacity = minCapacity;
        }

        this.elements = new Object[newCapacity];
        System.arraycopy(oldElements, 0, this.elements, 0, this.count);
    }

    public final int size() {
        return this.count;
    }

    public final boolean contains(Object target) {
        if (indexOf(target, 0) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the live items from index 0 and returns the first match, or -1 if there is none.
     */
    private int indexOf(Object target, int fromIndex) {
        int i;
        if (target == null) {
            for(i = 0; i < this.count; ++i) {
                if (this.elements[i] == null) {
                    return i;
                }
            }
        } else {
            for(i = 0; i < this.count; ++i) {
                if (target.equals(this.elements[i])) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Indexes at or past count are rejected even when the array has room. A negative index fails
     * at the array access and is rethrown with a "< 0" message.
     */
    public final Object get(int index) {
        if (index >= this.count) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.count).toString());
        } else {
            try {
                return this.elements[index];
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" < 0").toString());
            }
        }
    }

    /**
     * Throws NoSuchElementException when the list is empty, and so does last.
     */
    public final Object first() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        } else {
            return this.elements[0];
        }
    }

    public final Object last() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        } else {
            return this.elements[this.count - 1];
        }
    }

    public final void set(Object value, int index) {
        if (index >= this.count) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.count).toString());
        } else {
            this.elements[index] = value;
        }
    }

    /**
     * For example, with count 5, removing index 1 shifts the 3 items at 2 to 4 left by one, then
     * nulls slot 4.
     */
    public final void removeAt(int index) {
        if (index >= this.count) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.count).toString());
        } else if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        } else {
            int j;
            if ((j = this.count - index - 1) > 0) {
                System.arraycopy(this.elements, index + 1, this.elements, index, j);
            }
            --this.count;
            this.elements[this.count] = null;
        }
    }

    /**
     * An index equal to count appends. For example, inserting at 1 with count 3 shifts the 2 items
     * at 1 and 2 right by one.
     */
    public final void insert(Object value, int index) {
        int minCapacity;
        if (index >= (minCapacity = this.count + 1)) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" > ").append(this.count).toString());
        } else {
            if (minCapacity > this.elements.length) {
                ensureCapacity(minCapacity);
            }
            System.arraycopy(this.elements, index, this.elements, index + 1, this.count - index);
            this.elements[index] = value;
            ++this.count;
        }
    }

    public final void add(Object obj) {
        int minCapacity;
        if ((minCapacity = this.count + 1) > this.elements.length) {
            ensureCapacity(minCapacity);
        }
        this.elements[this.count++] = obj;
    }

    /**
     * Removes only the first matching item.
     */
    public final boolean remove(Object target) {
        int index = indexOf(target, 0);
        if (index >= 0) {
            removeAt(index);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nulls each live slot but keeps the array's capacity.
     */
    public final void clear() {
        for(int i = 0; i < this.count; ++i) {
            this.elements[i] = null;
        }
        this.count = 0;
    }
}
