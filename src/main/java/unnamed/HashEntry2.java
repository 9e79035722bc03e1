/*
 * Chain node for IntHashMap2: int key, value and next node.
 */
package unnamed;

class HashEntry2 {
    int hash;
    Object value;
    HashEntry2 next;
}
