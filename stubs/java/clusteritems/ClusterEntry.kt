// Stand-in for maps-utils' ClusterItem.
package clusteritems

interface ClusterEntry
