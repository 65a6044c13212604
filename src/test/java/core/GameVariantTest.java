package core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameVariantTest {
    @Test
    public void eachVariantLoadsTheLibraryItsBuildLinks() {
        // R/GameBuilder.kt links lib<id>game.so; NativeBridge.load passes libraryName to System.loadLibrary.
        for (GameVariant variant : GameVariant.values()) {
            assertEquals("lib" + variant.id + "game.so", System.mapLibraryName(variant.libraryName));
        }
    }
}
