/*
 * Holds one entry of the camo download catalogue. All five fields are set once in the constructor
 * and cannot change afterward, so an entry can be passed around freely.
 */
package R;

/**
 * A camo pack the download catalogue (assets/camo-packs.json) offers: its id (the folder it is
 * unpacked into under camos/), name, version, the zip's address and the zip's SHA-256 in hex.
 */
public final class CamoPack {
    public final String id;
    public final String name;
    public final String version;
    public final String url;
    public final String sha256;

    public CamoPack(String id, String name, String version, String url, String sha256) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.url = url;
        this.sha256 = sha256;
    }
}
