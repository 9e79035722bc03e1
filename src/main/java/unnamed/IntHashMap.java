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
    // Grows when count reaches 75% of capacity; 16 buckets give a threshold of 12.
    threshold = capacity * 3 >> 2;
  }

  private void rehash()
  {
    int i = buckets.length;
    HashEntry[] oldBuckets = buckets;
    int newCapacity = i * 2 + 1;
    HashEntry[] newBuckets = new HashEntry[newCapacity];
    threshold = newCapacity * 3 >> 2;
    buckets = newBuckets;
    for(; i-- > 0;)
    {
      for(HashEntry entry = oldBuckets[i]; entry != null;)
      {
        HashEntry next = entry.next;
        // The sign bit is masked so negative keys still give a non-negative bucket index.
        int index = (entry.key & 0x7fffffff) % newCapacity;
        entry.next = newBuckets[index];
        newBuckets[index] = entry;
        entry = next;
      }
    }
  }

  public Object put(int i, Object obj)
  {
    HashEntry[] table = buckets;
    int i1 = (i & 0x7fffffff) % table.length;
    for(HashEntry entry = table[i1]; entry != null; entry = entry.next)
    {
      if(entry.key == i)
      {
        Object obj1 = entry.value;
        entry.value = obj;
        return obj1;
      }
    }

    // Existing keys are replaced above without any check on size; only new keys can trigger
    // growth. The retry rehashes into the new table.
    if(count >= threshold)
    {
      rehash();
      return put(i, obj);
    } else
    {
      HashEntry newEntry = new HashEntry();
      newEntry.key = i;
      newEntry.value = obj;
      newEntry.next = table[i1];
      table[i1] = newEntry;
      count++;
      return null;
    }
  }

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
