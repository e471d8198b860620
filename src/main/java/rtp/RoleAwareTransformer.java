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
         * Matches a role's label, falling back to its constant name, so both "client" and "CLIENT"
         * work; anything else throws IllegalArgumentException.
         */
        public static Role fromLabel(String label) {
            for (Role role : values()) {
                if (role.label.equals(label)) {
                    return role;
                }
            }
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
