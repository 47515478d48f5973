package wrapped

/** A value ChainedBitSet's kind-2 constructor takes; it only checks it is there. */
interface WrappedValue
