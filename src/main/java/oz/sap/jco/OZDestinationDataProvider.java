package oz.sap.jco;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton destination data provider that keeps SAP connection properties by destination name.
 */
public class OZDestinationDataProvider implements DestinationDataProvider {

    private static OZDestinationDataProvider instance = null;
    private DestinationDataEventListener eventListener = null;
    private static Map<String, Properties> connections = new ConcurrentHashMap<String, Properties>();

    /**
     * Always use getter to return instance of the class. It is thread safe destination provider implemented as Singleton.
     * @return OZ destination provider.
     */
    public synchronized static OZDestinationDataProvider getInstance() {
        if (instance == null) {
            instance = new OZDestinationDataProvider();
        }
        return instance;
    }

    private OZDestinationDataProvider() {
    }

    /**
     * Adds a new destination unless one with the same name already exists.
     * @param propertyName Used as a key for the connection as it should be unique.
     * @param props Properties of the destination.
     */
    public void addDestination(String propertyName, Properties props) {
        // A name already present keeps its first properties. Replacing them goes through
        // changePropertiesForABAP_AS, and neither path here notifies the listener.
        if ((propertyName != null && props != null) && !connections.containsKey(propertyName)) {
            connections.put(propertyName, props);
        }
    }

    /**
     * Removes connection with specific key.
     * @param propertyName Name of destination.
     */
    public void removeDestination(String propertyName) {
        if ((propertyName != null) && connections.containsKey(propertyName)) {
            connections.remove(propertyName);
            if (this.eventListener != null) {
                this.eventListener.deleted(propertyName);
            }
        }
    }

    /**
     * Returns properties of defined connection.
     * @param propertyName Name of destination.
     * @return Copy of the properties of that specific connection, or null if unknown.
     */
    @Override
    public Properties getDestinationProperties(String propertyName) {
        // ConcurrentHashMap rejects null keys, so a null name throws NullPointerException here
        // instead of returning null.
        Properties properties = connections.get(propertyName);
        if (properties != null) {
            // A copy is returned, so callers that change it leave the stored entry untouched.
            return (Properties) properties.clone();
        }else {
            return null;
        }
    }

    /**
     * Says whether current implementation supports events.
     * @return True if it supports events. False otherwise.
     */
    @Override
    public boolean supportsEvents() {
        return true;
    }

    /**
     * Sets the event listener to notify about destination changes.
     * @param eventListener Event listener.
     */
    @Override
    public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Says whether destination is available in map.
     * @param propertyName Name of destination property.
     * @return True if destination was found.
     */
    public boolean hasDestionation(String propertyName) {
        // Throws NullPointerException for a null name.
        return connections.containsKey(propertyName);
    }

    /**
     * Changes properties written to connection map and notifies the event listener.
     * Null properties delete the destination.
     * @param props New properties.
     * @param key Key of connection.
     */
    public void changePropertiesForABAP_AS(Properties props, String key) {
        // Locking the map makes concurrent calls of this method apply the map change and the
        // listener notice together, one call at a time.
        synchronized (connections) {
            if (props == null) {
                if ((key != null) && (connections.containsKey(key))) {
                    connections.remove(key);
                }
                if (this.eventListener != null) {
                    // The listener hears of deletion even when the key was null or absent.
                    this.eventListener.deleted(key);
                }
            }else {
                // Overwrites any existing entry. A null key throws NullPointerException.
                connections.put(key, props);
                if (this.eventListener != null) {
                    this.eventListener.updated(key);
                }
            }
        }
    }
}
