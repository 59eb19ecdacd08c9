package app.lock;

// Marker interface; implemented by UnderAttackFragment
public interface LockMarker {
}
