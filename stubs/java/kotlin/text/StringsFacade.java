// Stand-in for the member of kotlin-stdlib's StringsKt facade that the code calls under a renamed
// name: k is startsWith(prefix, ignoreCase). It has a name of its own (BarcodeAnalyzer imports it as
// StringsKt), as the stdlib's own StringsKt must stay in place.
package kotlin.text;

public final class StringsFacade {
    public static boolean k(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
