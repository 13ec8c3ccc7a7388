package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which Glide 3 names in its overloads and type
 * checks. The app is on AndroidX, so no object is ever of this type.
 */
public class Fragment {
}
