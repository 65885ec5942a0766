/*
 * Holds a fixed value as a require field; each require() call first passes that value to a static
 * hook of ImplDeclarationScanner.ImplDeclarationRequireSpecialField, then returns it unchanged.
 */
package std.services;

public final class ImplDeclarationRequireSpecialFieldRequire implements ServiceDSL.require {

    public final Object value;

    public ImplDeclarationRequireSpecialFieldRequire(Object value) {
        this.value = value;
    }

    @Override
    public final Object require() {
        ImplDeclarationScanner.ImplDeclarationRequireSpecialField._lambda$setValue$0(value);
        return value;
    }

}
