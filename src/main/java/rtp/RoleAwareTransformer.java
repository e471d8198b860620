package rtp;

public interface RoleAwareTransformer {

    Descriptor transform(Role role, Descriptor descriptor);

    TextDescriptor transform(Role role, TextDescriptor descriptor);

    enum Role {

        CLIENT("client"),

        SERVER("server");

        private final String label;

        private Role(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * valueOf matches constant names, so "CLIENT" works but the label "client" throws
         * IllegalArgumentException.
         */
        public static Role fromLabel(String label) {
            return valueOf(Role.class, label);
        }

        /**
         * Each caller gets its own array.
         */
        public static Role[] allRoles() {
            return values().clone();
        }
    }
}
