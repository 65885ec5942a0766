/*
 * Maps a license URL to a short display name.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses.license;

public class LicenseFactory {

    public static String getStringLicense(String licenceLink) {
        // A null link, as when an Entry has no licenseLink, yields Custom license instead of
        // throwing.
        if(licenceLink == null) {
            return "Custom license";
        }
        // Default licenses
        if(licenceLink.equals("http://brilaro.com")) {
            return "WDY License";
        }
        if(licenceLink.equals("http://www.apache.org/licenses/LICENSE-2.0")) {
            return "Apache License, Version 2.0";
        }
        if(licenceLink.equals("http://opensource.org/licenses/MIT")) {
            return "MIT license";
        }
        if(licenceLink.equals("https://www.mozilla.org/en-US/MPL/1.1/")) {
            return "Mozilla Public License, Version 1.1";
        }
        if(licenceLink.equals("http://opensource.org/licenses/eclipse-1.0.php")) {
            return "Eclipse Public License, Version 1.0";
        }
        if(licenceLink.equals("http://files.brilaro.de/cewe/license/will-agreement.html")) {
            return "WILL Standard SDK License";
        }
        if(licenceLink.equals("https://creativecommons.org/licenses/by/4.0/")) {
            return "CC-BY 4.0";
        }
        if(licenceLink.equals("https://www.gnu.org/licenses/old-licenses/lgpl-2.1.txt")) {
            return "GNU Lesser General Public License";
        }
        if(licenceLink.equals("https://github.com/ianlancetaylor/libbacktrace/blob/master/LICENSE")) {
            return "BSD License";
        }
        // Unrecognised links fall through and are shown as the raw URL.
        return licenceLink;
    }
}
