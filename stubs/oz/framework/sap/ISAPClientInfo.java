// Stand-in for the report server's type of SAP connection settings.
package oz.framework.sap;

public interface ISAPClientInfo {
}
