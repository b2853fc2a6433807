// Stand-in for the report server's base of SAP metadata factories.
package oz.framework.sap;

public abstract class SAPDataFactory {
}
