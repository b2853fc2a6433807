/*
 * Starts the plug-in as the host does, using a settings file in a per-test temporary directory and
 * one manager read from it. Stores wrap aliases, and data modules hold stores by name. start and
 * restart replace the manager, and the after-each hook releases the last one.
 */
package oz.sap.jco;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZSAPDataStore;
import oz.server.OZServer;
import oz.server.PathProperties;

/** Starts the plug-in as the host does: a settings file, one manager, stores in a data module. */
abstract class SapFixture {

    /**
     * DEV is a direct application-server login with the connection check on, and QAS is
     * load-balanced through r3name and group. Tests concatenate these with extra lines to build a
     * file.
     */
    static final String DEV = "DEV.client=800\nDEV.user=DEVELOPER\nDEV.password=secret\nDEV.language=EN\n"
            + "DEV.host=localhost\nDEV.sysno=00\nDEV.doConnectionCheck=true\n";
    static final String QAS = "QAS.client=800\nQAS.user=TESTER\nQAS.password=secret\nQAS.language=EN\n"
            + "QAS.host=localhost\nQAS.r3name=QAS\nQAS.group=PUBLIC\n";

    @TempDir
    Path dir;
    Path settings;
    OZSAPClientManager manager;

    /**
     * Overwrites the settings file, always under the same name, before restarting.
     */
    OZSAPClientManager start(String text) throws Exception {
        settings = dir.resolve("sapclient.properties");
        Files.writeString(settings, text);
        return restart();
    }

    /** Releases the running manager and starts a new one on the settings file as it now stands. */
    OZSAPClientManager restart() throws Exception {
        // Releases the previous manager first, so that its pools and destinations are gone before
        // a new manager loads the same aliases.
        if (manager != null) {
            manager.release();
        }
        // Must come before the constructor: the manager then fails when the file at this path is
        // missing.
        PathProperties.init(settings.toString());
        manager = new OZSAPClientManager();
        return manager;
    }

    @AfterEach
    void release() {
        if (manager != null) {
            manager.release();
        }
        // The flag is static, so it is reset here to keep it from reaching later tests.
        OZServer.isBareStandAlone = false;
    }

    SAPClientInfo info(String alias) {
        return (SAPClientInfo) manager.getAliasList().get(alias);
    }

    /**
     * Each call builds a new store with its own connection, resolved against the current manager.
     */
    OZSAPDataStore store(String alias) {
        return new OZSAPDataStore(manager, new OZSAPConnection(), alias);
    }

    OZDataModule module(String name, OZSAPDataStore store) {
        OZDataModule module = new OZDataModule();
        module.addDataStore(name, store);
        return module;
    }
}
