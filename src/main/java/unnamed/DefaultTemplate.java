package unnamed;

/**
 * An actor with no behaviour beyond Actor: pickups and enemy bullets.
 */
class DefaultTemplate extends Actor {
}
