package net.fabricmc.loader.api.metadata.version;

import java.util.function.Predicate;
import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/**
 * Stand-in for Fabric Loader's VersionPredicate: space-separated terms that must all hold, each
 * "*" or an operator (=, >, >=, <, <=; none means =) followed by a semantic version.
 */
public interface VersionPredicate extends Predicate<Version> {
    static VersionPredicate parse(String s) throws VersionParsingException {
        VersionPredicate all = v -> true;
        for (String term : s.trim().split("\\s+")) {
            if (term.equals("*")) {
                continue;
            }
            // Only =, >, >=, < and <= are recognised here; Fabric Loader's ~ and ^ operators and x
            // wildcards make parse throw.
            String op = term.startsWith(">=") || term.startsWith("<=") ? term.substring(0, 2)
                    : term.startsWith(">") || term.startsWith("<") || term.startsWith("=") ? term.substring(0, 1) : "";
            SemanticVersion bound = SemanticVersion.parse(term.substring(op.length()));
            VersionPredicate prev = all;
            all = v -> {
                int c = v.compareTo(bound);
                boolean ok = switch (op) {
                    case ">=" -> c >= 0;
                    case "<=" -> c <= 0;
                    case ">" -> c > 0;
                    case "<" -> c < 0;
                    default -> c == 0;
                };
                return ok && prev.test(v);
            };
        }
        return all;
    }
}
