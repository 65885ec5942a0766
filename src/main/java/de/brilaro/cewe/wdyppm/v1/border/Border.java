package de.brilaro.cewe.wdyppm.v1.border;

import java.util.List;

/**
 * All available border types
 *
 * A border consists of two components.
 *
 * <ol>
 *     <li>this border declaration with a bunch of defaults and meta data like a version</li>
 *     <li>a {@link BorderEngine}, which is usually activated by {@link BorderSettings#borderId()}</li>
 * </ol>
 * 
 */
public interface Border<T extends BorderSettings> {
    /**
     * The border id must be lowercase only.
     * @return
     */
    public String getId();

    /**
     * A version to identify different engine versions across different version instances.
     * @return
     */
    public int getVersion();

    /**
     * A template defines a unique name and a predefined property interface
     * @return
     */
    public List<BorderTemplate<T>> getTemplates();


}
