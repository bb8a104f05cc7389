package net.fabricmc.loader.api;

import java.util.regex.Pattern;

/**
 * Stand-in for Fabric Loader's SemanticVersion: "1.2.3[-pre.1][+build]" with any number of numeric
 * components, compared as Semantic Versioning 2.0 does (missing components count as 0, build ignored).
 */
public interface SemanticVersion extends Version {
    /**
     * Fabric Loader's SemanticVersion also declares getters for the version components, the
     * prerelease and build keys and a wildcard check; this stub keeps only parsing,
     * getFriendlyString and compareTo, and keeps the build part only inside the friendly string
     * after checking it.
     */
    static SemanticVersion parse(String s) throws VersionParsingException {
        return Parsed.of(s);
    }

    final class Parsed implements SemanticVersion {
        private static final Pattern NUMBER = Pattern.compile("0|[1-9][0-9]*");
        private static final Pattern IDENT = Pattern.compile("[0-9A-Za-z-]+");
        private final String friendly;
        private final int[] components;
        private final String[] prerelease;

        private Parsed(String friendly, int[] components, String[] prerelease) {
            this.friendly = friendly;
            this.components = components;
            this.prerelease = prerelease;
        }

        static Parsed of(String s) throws VersionParsingException {
            if (s == null || s.isEmpty()) {
                throw new VersionParsingException("Empty version");
            }
            String core = s;
            int plus = core.indexOf('+');
            if (plus >= 0) {
                checkIdents(core.substring(plus + 1), s);
                core = core.substring(0, plus);
            }
            String[] prerelease = null;
            int dash = core.indexOf('-');
            if (dash >= 0) {
                prerelease = checkIdents(core.substring(dash + 1), s);
                core = core.substring(0, dash);
            }
            String[] parts = core.split("\\.", -1);
            int[] components = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                if (!NUMBER.matcher(parts[i]).matches()) {
                    throw new VersionParsingException("Invalid version component '" + parts[i] + "' in " + s);
                }
                try {
                    components[i] = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    throw new VersionParsingException("Version component too large in " + s);
                }
            }
            return new Parsed(s, components, prerelease);
        }

        private static String[] checkIdents(String part, String whole) throws VersionParsingException {
            String[] idents = part.split("\\.", -1);
            for (String ident : idents) {
                if (!IDENT.matcher(ident).matches()) {
                    throw new VersionParsingException("Invalid identifier '" + ident + "' in " + whole);
                }
            }
            return idents;
        }

        @Override
        public String getFriendlyString() {
            return friendly;
        }

        @Override
        public int compareTo(Version o) {
            if (!(o instanceof Parsed other)) {
                return friendly.compareTo(o.getFriendlyString());
            }
            for (int i = 0; i < Math.max(components.length, other.components.length); i++) {
                int a = i < components.length ? components[i] : 0;
                int b = i < other.components.length ? other.components[i] : 0;
                if (a != b) {
                    return Integer.compare(a, b);
                }
            }
            if (prerelease == null || other.prerelease == null) {
                return prerelease == other.prerelease ? 0 : prerelease == null ? 1 : -1;
            }
            for (int i = 0; i < Math.min(prerelease.length, other.prerelease.length); i++) {
                int c = compareIdent(prerelease[i], other.prerelease[i]);
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(prerelease.length, other.prerelease.length);
        }

        private static int compareIdent(String a, String b) {
            boolean numA = NUMBER.matcher(a).matches();
            boolean numB = NUMBER.matcher(b).matches();
            if (numA && numB) {
                return a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b);
            }
            return numA != numB ? (numA ? -1 : 1) : a.compareTo(b);
        }

        @Override
        public String toString() {
            return friendly;
        }
    }
}
