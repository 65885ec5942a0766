/*
 * The same shape for wants: want() hands the stored Optional to a static hook in
 * ImplDeclarationScanner.ImplDeclarationWantSpecialField and returns that Optional unchanged.
 */
package std.services;

import std.Optional;

public final class ImplDeclarationWantSpecialFieldWant implements ServiceDSL.wants {

    public final std.Optional value;

    public ImplDeclarationWantSpecialFieldWant(Optional value) {
        this.value = value;
    }

    @Override
    public final std.Optional want() {
        ImplDeclarationScanner.ImplDeclarationWantSpecialField._lambda$setValue$0(value);
        return value;
    }

}
