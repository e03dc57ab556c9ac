/*
 * Immutable snapshot of a printer's capabilities that is serialized to JSON for the caller. toJson
 * writes each list as a JSON array and each of the two nullable strings as JSONObject.NULL when
 * absent, so every key is present in the output. equals and hashCode cover all eleven fields. Only
 * defaultMedia and makeAndModel may be null; the five lists must be non-null because equals,
 * hashCode and toJson call methods on them directly.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IppCapabilities {
    public final boolean colorSupported;
    public final String defaultMedia;
    public final boolean duplexSupported;
    public final List documentFormats;
    /**
     * Written to JSON as a plain number, with no range check here.
     */
    public final int maxCopies;
    public final String makeAndModel;
    public final List mediaSizes;
    public final List mediaSources;
    public final boolean pageRangesSupported;
    public final List resolutionsDpi;
    public final List uriSupported;

    public IppCapabilities(List mediaSizes, String defaultMedia, List documentFormats, boolean colorSupported, boolean duplexSupported, List resolutionsDpi, List mediaSources, int maxCopies, boolean pageRangesSupported, String makeAndModel, List uriSupported) {
        this.mediaSizes = mediaSizes;
        this.defaultMedia = defaultMedia;
        this.documentFormats = documentFormats;
        this.colorSupported = colorSupported;
        this.duplexSupported = duplexSupported;
        this.resolutionsDpi = resolutionsDpi;
        this.mediaSources = mediaSources;
        this.maxCopies = maxCopies;
        this.pageRangesSupported = pageRangesSupported;
        this.makeAndModel = makeAndModel;
        this.uriSupported = uriSupported;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Each list is copied element by element into a new JSONArray.
        json.put("mediaSizes", new JSONArray(this.mediaSizes));
        Object defaultMedia = this.defaultMedia;
        // Plain put with a null value would leave the key out of the JSON object, so NULL is used
        // to keep the key present.
        json.put("defaultMedia", defaultMedia == null ? JSONObject.NULL : defaultMedia);
        json.put("documentFormats", new JSONArray(this.documentFormats));
        json.put("colorSupported", this.colorSupported);
        json.put("duplexSupported", this.duplexSupported);
        json.put("resolutionsDpi", new JSONArray(this.resolutionsDpi));
        json.put("mediaSources", new JSONArray(this.mediaSources));
        json.put("maxCopies", this.maxCopies);
        json.put("pageRangesSupported", this.pageRangesSupported);
        Object makeAndModel = this.makeAndModel;
        json.put("makeAndModel", makeAndModel == null ? JSONObject.NULL : makeAndModel);
        json.put("uriSupported", new JSONArray(this.uriSupported));
        return json;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Lists are compared with their own equals, so the same values in a different order do
            // not count as equal.
            return (obj instanceof IppCapabilities) && this.mediaSizes.equals(((IppCapabilities) obj).mediaSizes) && Bytes.equalsNullSafe(this.defaultMedia, ((IppCapabilities) obj).defaultMedia) && this.documentFormats.equals(((IppCapabilities) obj).documentFormats) && this.colorSupported == ((IppCapabilities) obj).colorSupported && this.duplexSupported == ((IppCapabilities) obj).duplexSupported && this.resolutionsDpi.equals(((IppCapabilities) obj).resolutionsDpi) && this.mediaSources.equals(((IppCapabilities) obj).mediaSources) && this.maxCopies == ((IppCapabilities) obj).maxCopies && this.pageRangesSupported == ((IppCapabilities) obj).pageRangesSupported && Bytes.equalsNullSafe(this.makeAndModel, ((IppCapabilities) obj).makeAndModel) && this.uriSupported.equals(((IppCapabilities) obj).uriSupported);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is built like a field-by-field 31-multiplier chain in declaration order. A null
        // defaultMedia or makeAndModel adds 0, so two objects differing only by null versus a
        // string whose hash is 0 get the same hash.
        int iHashCode = this.mediaSizes.hashCode() * 31;
        String str = this.defaultMedia;
        int iHashCode2 = (this.resolutionsDpi.hashCode() + ((((this.documentFormats.hashCode() + ((iHashCode + (str == null ? 0 : str.hashCode())) * 31)) * 31) + Boolean.hashCode(this.colorSupported)) * 31) + Boolean.hashCode(this.duplexSupported)) * 31;
        // maxCopies is folded into the running value by Format.mixHash before pageRangesSupported
        // is added.
        int partial = Format.mixHash(this.maxCopies, (this.mediaSources.hashCode() + iHashCode2) * 31, 31);
        int withPageRanges = (Boolean.hashCode(this.pageRangesSupported) + partial) * 31;
        String str2 = this.makeAndModel;
        return this.uriSupported.hashCode() + ((withPageRanges + (str2 != null ? str2.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "IppCapabilities(mediaSizes=" + this.mediaSizes + ", defaultMedia=" + this.defaultMedia + ", documentFormats=" + this.documentFormats + ", colorSupported=" + this.colorSupported + ", duplexSupported=" + this.duplexSupported + ", resolutionsDpi=" + this.resolutionsDpi + ", mediaSources=" + this.mediaSources + ", maxCopies=" + this.maxCopies + ", pageRangesSupported=" + this.pageRangesSupported + ", makeAndModel=" + this.makeAndModel + ", uriSupported=" + this.uriSupported + ")";
    }
}
