package androidx.lifecycle.ktx;

@SuppressWarnings("unused")
public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int view_tree_lifecycle_owner = 2131232016;
    }
}
