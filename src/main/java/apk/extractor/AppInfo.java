/*
 * A plain holder for one app's icon, source path, label, package name and version name, filled
 * through setters after the no-argument constructor. Nothing is validated or copied, and each
 * field stays null until it is set.
 */
package apk.extractor;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;
    public String sourcePath, label, packageName, versionName;

    public AppInfo() {
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }
}
