/*
 * A serializable wrapper for a list of ServiceApiResource entries under a service_api_resources
 * root, each entry named service_api_resource. Equality and hashing delegate to the list, so order
 * and each element's own equals decide the result.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "service_api_resources")
public class ServiceApiResources implements Serializable {

    @ElementList(entry = "service_api_resource")
    private List<ServiceApiResource> serviceApiResources;


    /**
     * Returns the stored list itself, so changes a caller makes to it change this object.
     */
    public List<ServiceApiResource> getServiceApiResources() {
        return serviceApiResources;
    }

    public void setServiceApiResources(List<ServiceApiResource> serviceApiResources) {
        this.serviceApiResources = serviceApiResources;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null list this gives 31*1+0 = 31.
        result = prime
                * result
                + ((serviceApiResources == null) ? 0 : serviceApiResources
                .hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ServiceApiResources other = (ServiceApiResources) obj;
        // Two wrappers whose lists are both null count as equal.
        if (serviceApiResources == null) {
            if (other.serviceApiResources != null)
                return false;
        } else if (!serviceApiResources.equals(other.serviceApiResources))
            return false;
        return true;
    }
}
