/*
 * Holds one status file's path, which StatusAdapter reads to load and open it.
 */
package obbevel.hossin.whatsappdownloader.Utils;

public class StatusItem {
    public String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
