/*
 * Groups the text-resource endpoints under this endpoint's path. The constructor creates two
 * children with this endpoint as parent: formatted texts under "formattedTexts" and
 * user-configurable text resources under "userConfigTextResources". Unlike some sibling endpoints,
 * it takes exactly one path string.
 */
package de.brilaro.cewe.cmp2.textResources;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.textResources.formattedTexts.FormattedTextsEndpoint;
import de.brilaro.cewe.cmp2.textResources.userConfigTextResources.UserConfigTextResourcesEndpoint;

public class TextResourcesEndpoint extends APIEndpoint {

    public final FormattedTextsEndpoint formattedTexts;
    public final UserConfigTextResourcesEndpoint userConfigTextResources;

    public TextResourcesEndpoint(API api, APIEndpoint parent, String path) {
        super(api, parent, path);
        formattedTexts = new FormattedTextsEndpoint(api, this, "formattedTexts");
        userConfigTextResources = new UserConfigTextResourcesEndpoint(api, this, "userConfigTextResources");
    }
}
