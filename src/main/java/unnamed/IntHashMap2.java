/*
 * Maps int keys to objects by separate chaining: a key goes to bucket (key & 0x7fffffff) mod
 * capacity, and that bucket's singly linked HashEntry2 chain is searched for it. put adds a new
 * key at the head of its chain, but first grows the table to twice its capacity plus one once the
 * count reaches three quarters of the capacity; get walks the same chain. There is no removal and
 * null values are stored as given, so a null from get means either a missing key or a stored null.
 */
package unnamed;

public class IntHashMap2 {
    private int count;
    private HashEntry2[] table;
    private int threshold;

    public IntHashMap2(int i) {
        int i2 = Math.max(1, i);
        this.table = new HashEntry2[i2];
        // Capacity 4 gives threshold 3; capacity 1 gives threshold 0, so the first put already
        // grows the table to 3.
        this.threshold = (i2 * 3) >> 2;
    }

    private void rehash() {
        int oldCap = table.length;
        HashEntry2[] oldTable = table;
        int newCap = oldCap * 2 + 1;
        HashEntry2[] newTable = new HashEntry2[newCap];
        threshold = newCap * 3 >> 2;
        table = newTable;

        for (int i = oldCap; i-- > 0; ) {
            for (HashEntry2 entry = oldTable[i]; entry != null; ) {
                HashEntry2 next = entry.next;
                int idx = (entry.hash & 0x7fffffff) % newCap;
                entry.next = newTable[idx];
                newTable[idx] = entry;
                entry = next;
            }
        }
    }

    public Object put(int key, Object value) {
        HashEntry2[] table = this.table;
        int index = (key & 0x7fffffff) % table.length;
        HashEntry2 entry = table[index];
        Object oldValue;

        while (entry != null) {
            if (entry.hash == key) {
                oldValue = entry.value;
                entry.value = value;
                return oldValue;
            }
            entry = entry.next;
        }

        if (count >= threshold) {
            rehash();
            // Retries against the new table, because index was taken from the old one.
            return put(key, value);
        }

        entry = new HashEntry2();
        entry.hash = key;
        entry.value = value;
        entry.next = table[index];
        table[index] = entry;
        count++;

        return null;
    }

    public Object get(int key) {
        HashEntry2[] table = this.table;
        int index = (key & 0x7fffffff) % table.length;

        HashEntry2 entry = table[index];
        while (entry != null) {
            if (entry.hash == key) {
                return entry.value;
            }
            entry = entry.next;
        }
        return null;
    }
}
