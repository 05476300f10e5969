package unnamed;

/**
 * A constant pool entry with a value of its own.
 */
interface Constant {
}
