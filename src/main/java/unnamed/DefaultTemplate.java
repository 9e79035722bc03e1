package unnamed;

/**
 * Menu slot with no behaviour beyond MenuSlot.
 */
class DefaultTemplate extends MenuSlot {
}
