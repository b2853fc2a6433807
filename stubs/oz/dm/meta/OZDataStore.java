// Stand-in for the report server's base of data stores.
package oz.dm.meta;

public abstract class OZDataStore {
}
