/*
 * A concrete notifier that keeps its own reference to the owner.
 */
package unnamed;

class NamedLockNotifier extends LockNotifier {
	final AudioPlayer owner;
	

	NamedLockNotifier(AudioPlayer owner_, String name_) {
		super(owner_, name_);
		owner = owner_;
	}

}
