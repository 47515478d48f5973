// Stand-in for a Play-services callback marker interface that the code implements with no method.
package consumers

interface ValueConsumer
