/*
 * Maps int keys to objects with separate chaining. put either replaces a value in place or pushes
 * a new node onto the head of its bucket's chain. When the entry count reaches three quarters of
 * the capacity, rehash grows the table. There is no removal.
 */
package unnamed;

public class IntHashMap
{

  private HashEntry[] buckets;
  private int count;
  private int threshold;

  public IntHashMap(int initialCapacity)
  {
    int capacity = Math.max(1, initialCapacity);
    buckets = new HashEntry[capacity];
    // Threshold is 75% of the capacity. Example: capacity 4 gives 3, so the fourth distinct key
    // triggers a rehash.
    threshold = capacity * 3 >> 2;
  }

  private void rehash()
  {
    int oldCapacity = buckets.length;
    HashEntry[] oldBuckets = buckets;
    // The capacity grows to 2n+1, for example 4 to 9, with a new threshold of 6. Each node is
    // relinked into its new bucket and no nodes are copied.
    int newCapacity = oldCapacity * 2 + 1;
    HashEntry[] newBuckets = new HashEntry[newCapacity];
    threshold = newCapacity * 3 >> 2;
    buckets = newBuckets;
    for(; oldCapacity-- > 0;)
    {
      for(HashEntry entry = oldBuckets[oldCapacity]; entry != null;)
      {
        HashEntry next = entry.next;
        // Masking the sign bit keeps the index non-negative for negative keys.
        int index = (entry.key & 0x7fffffff) % newCapacity;
        entry.next = newBuckets[index];
        newBuckets[index] = entry;
        entry = next;
      }
    }
  }

  public Object put(int key, Object value)
  {
    HashEntry[] table = buckets;
    int index = (key & 0x7fffffff) % table.length;
    for(HashEntry entry = table[index]; entry != null; entry = entry.next)
    {
      if(entry.key == key)
      {
        Object oldValue = entry.value;
        entry.value = value;
        return oldValue;
      }
    }

    // A rehash changes every bucket index, so the method calls itself again to recompute the index
    // against the new table.
    if(count >= threshold)
    {
      rehash();
      return put(key, value);
    } else
    {
      HashEntry newEntry = new HashEntry();
      newEntry.key = key;
      newEntry.value = value;
      newEntry.next = table[index];
      table[index] = newEntry;
      count++;
      return null;
    }
  }

  /**
   * Returns null both for a missing key and for a key stored with a null value.
   */
  public Object get(int i)
  {
    HashEntry[] table = buckets;
    for(HashEntry entry = table[(0x7fffffff & i) % table.length]; entry != null; entry = entry.next) {
      if(entry.key == i)
        return entry.value;
    }

    return null;
  }
}
