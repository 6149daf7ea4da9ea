/*
 * Value object for a single browser option, showTitle. Equality, hashing and text all depend on
 * that flag alone, so two instances with the same flag compare equal and hash alike.
 */
package app.plugin;

import util.ValueUtil;

public final class BrowserOptions {

    public final boolean showTitle;

    public BrowserOptions(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || BrowserOptions.class != obj.getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        return ValueUtil.valuesEqual(this.showTitle, ((BrowserOptions) obj).showTitle);
    }

    @Override
    public int hashCode() {
        return ValueUtil.valueHash(this.showTitle) + (BrowserOptions.class.hashCode() * 31);
    }

    @Override
    public String toString() {
        return "BrowserOptions(showTitle=" + this.showTitle + ")";
    }
}
