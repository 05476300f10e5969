/*
 * Bundles a compiled expression with its replacement spec, letting substitute cache both under one
 * key.
 */
package unnamed;

final class CompiledPattern {
    Describable program;
    ReplacementSpec spec;
    /**
     * substitute stores its substitution count here: -1 with the g option, otherwise 1.
     */
    int flags;

    CompiledPattern(Describable program, ReplacementSpec spec, int flags) {
        this.flags = flags;
        this.spec = spec;
        this.program = program;
    }
}
