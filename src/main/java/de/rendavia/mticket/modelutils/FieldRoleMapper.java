package de.rendavia.mticket.modelutils;

/** Maps a key of picked contact data (firstName, lastName, email...) to the ticket role of a field. */
public class FieldRoleMapper {
    private FieldRoleMapper() {
    }

    public static String nameToRole(String name) {
        StringBuilder role = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                role.append('_').append(Character.toLowerCase(c));
            } else {
                role.append(c);
            }
        }
        return role.toString();
    }
}
