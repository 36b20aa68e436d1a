package com.lordara.license.textpattern;
import java.util.regex.Pattern;
//----------------------------------------------------------------
// Regular expression engine of PatternUtil: compiles with
// java.util.regex and reports syntax errors as this package's
// PatternSyntaxException
//----------------------------------------------------------------
final class PatternEngine {
    private PatternEngine() {
    }
    // true if the whole input matches the expression
    static boolean matches(String regex, String input) {
        return compile(regex).matcher(input).matches();
    }
    static Pattern compile(String regex) {
        try {
            return Pattern.compile(regex);
        } catch (java.util.regex.PatternSyntaxException e) {
            throw new PatternSyntaxException(e.getPattern(), e.getDescription(), e.getIndex());
        }
    }
}
