// Stand-in for the report server's base of SAP function callers.
package oz.framework.sap;

public abstract class SAPJCO {
}
