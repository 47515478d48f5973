/*
 * Holds one of four roles, fixed by the constructor that ran and recorded in kind. In the bit-set
 * role, bits holds one 64-bit word and chain links to the next ChainedBitSet for higher indexes,
 * so index i lives in link i / 64 at position i % 64. The other roles reuse bits and chain for an
 * action, a counter value, or a wrapped value.
 */
package security

import checks.Checks

import com.google.android.gms.internal.measurement.L1_2

import app.parcel.StringTable

import app.callbacks.ActivityTask

import java.util.concurrent.atomic.AtomicLong

import tasks.TaskFailureListener

import wrapped.WrappedValue

class ChainedBitSet : TaskFailureListener {
    // selects the role set up by the constructor; 3 is the bit set
    val kind: Int
    var bits=0L
    var chain:Any? = null
    // as LaunchActivity's touch throttle (kind 0): the time the action last ran, and the action
    var lastTime by ::bits
    val action get() = chain as () -> Any?

    constructor(task: ActivityTask) {
        kind = 0
        chain = task
    }

    constructor(counterOwner: L1_2, value: Long) {
        kind = 1
        chain = counterOwner
        bits = value
    }

    constructor(value: WrappedValue) {
        kind = 2
        Checks.checkNotNull(value)
        chain = value
    }

    constructor() {
        kind = 3
        bits = 0L
    }

    /**
     * Counts set bits below index i by walking the links. For example, i = 70 with bit 3 set here
     * and bit 2 set in the next link gives this word's full count 1 plus the next link's count
     * below 6, which is 1, for a total of 2. Without a next link, every bit in this word counts
     * once i is 64 or more.
     */
    fun bitCountBelow(i: Int): Int {
        chain?.let {
            val c = it as ChainedBitSet
            if (i >= Long.SIZE_BITS) {
                return c.bitCountBelow(i - Long.SIZE_BITS)+java.lang.Long.bitCount(bits)
            }
        } ?: run {
            if (i >= Long.SIZE_BITS) {
                return java.lang.Long.bitCount(bits)
            }
        }
        // For i below 64, the mask (1L shl i) - 1 keeps bits 0 to i-1. For i = 0 the mask is 0, so
        // the count is 0.
        return java.lang.Long.bitCount(((1L shl i) - 1L) and bits)
    }

    /**
     * Reading index 130 on a lone link adds two empty links and returns false, so get can lengthen
     * the chain.
     */
    fun get(i:Int): Boolean {
        if (i >= Long.SIZE_BITS) {
            // bits beyond this word live in the next link, created on demand
            if (chain == null) {
                chain = ChainedBitSet()
            }
            return (chain as ChainedBitSet).get(i - Long.SIZE_BITS)
        }
        return (1L shl i) and bits != 0L
    }

    /**
     * Zeroes every link but keeps them all, so the chain length does not change.
     */
    fun clear() {
        bits=0
        chain?.let {
            val c = it as ChainedBitSet
            c.clear()
        }
    }

    /**
     * Copies bits into the AtomicLong reached through chain, which puts back the value given to
     * the counter constructor. An object built with any other constructor fails this cast.
     */
    override fun onFailure(e: Exception) {
        ((chain as L1_2).c as AtomicLong).set(bits)
    }

    /**
     * For the bit set, prints the highest link first, with links joined by a StringTable
     * separator. toBinaryString drops leading zeros, so link widths vary.
     */
    override fun toString(): String {
        return when (kind) {
            3 -> if (chain == null) java.lang.Long.toBinaryString(bits)
                 else (chain as ChainedBitSet).toString() + StringTable.get(1279627999) + java.lang.Long.toBinaryString(bits)
            else -> super.toString()
        }
    }
}
