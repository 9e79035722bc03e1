/*
 * A single chain node of IntHashMap, linking entries that share a bucket.
 */
package unnamed;

class HashEntry
{
  HashEntry()
  {
  }

  int key;
  Object value;
  HashEntry next;
}
