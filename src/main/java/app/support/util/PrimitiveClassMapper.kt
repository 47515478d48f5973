/*
 * Maps a ClassHolder's Java class to its boxed wrapper type when it is primitive, leaving
 * non-primitive classes unchanged.
 */
package app.support.util

import app.parcel.StringTable
import app.reflect.ClassHolder
import app.reflect.ClassSource

internal object PrimitiveClassMapper {
    internal fun toWrapperClass(classHolder: ClassHolder): Class<*> {
        // The cast assumes each ClassHolder passed in is a ClassSource; any other implementation
        // throws ClassCastException here.
        val source = (classHolder as ClassSource).getJavaClass()
        return if (source.isPrimitive) {
            // Each decoded name is compared with the primitive's class name; a primitive that
            // matches none of them is returned as is.
            when (source.name) {
                StringTable.decode(816693667) -> Double::class.javaObjectType
                StringTable.decode(483095796) -> Float::class.javaObjectType
                StringTable.decode(874217854) -> Long::class.javaObjectType
                StringTable.decode(1390336509) -> Int::class.javaObjectType
                StringTable.decode(2017780691) -> Short::class.javaObjectType
                StringTable.decode(1208593598) -> Byte::class.javaObjectType
                StringTable.decode(1640704353) -> Boolean::class.javaObjectType
                StringTable.decode(1442491008) -> Char::class.javaObjectType
                StringTable.decode(29860477) -> Void::class.java
                else -> source
            }
        } else {
            source
        }
    }
}
