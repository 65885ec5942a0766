package de.brilaro.cewe.cmp2.projects;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.cewe.cmp2.projects.files.ProjectFilesEndpoint;
import de.brilaro.cewe.cmp2.projects.lockHint.ProjectLockHintEndpoint;
import de.brilaro.cewe.cmp2.projects.photos.ProjectPhotosEndpoint;
import de.brilaro.cewe.cmp2.projects.previews.ProjectPreviewsEndpoint;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.None;
import std.Result;

/**
 * Endpoint for CMP projects
 */
public class ProjectsEndpoint extends APIEndpoint {
    public ProjectFilesEndpoint files(String projectId) {
        return new ProjectFilesEndpoint(api, this, projectId, "files");
    }

    public ProjectLockHintEndpoint lockHint(String projectId) {
        return new ProjectLockHintEndpoint(api, this, projectId, "lockHint");
    }

    public ProjectPhotosEndpoint photos(String projectId) {
        return new ProjectPhotosEndpoint(api, this, projectId, "photos");
    }

    public ProjectPreviewsEndpoint previews(String projectId) {
        return new ProjectPreviewsEndpoint(api, this, projectId, "previews");
    }


    /**
     * pathElements are appended to the parent's path. getFullPath() yields this endpoint's path,
     * and each sub-endpoint below adds the project id and its own segment.
     */
    public ProjectsEndpoint(API api, APIEndpoint parent, String... pathElements) {
        super(api, parent, pathElements);
    }

    /**
     * The Request is used to obtain a list of all projects of a user
     *
     * @return A list of all projects
     */
    public Result<List<CMPProject>, Err> get() {
        // Every request first obtains the service URL and then an authenticated builder. The first
        // error found is returned as it is and no request is sent.
        Result<URLBuilder, Err> serviceURL = api.getServiceURL();
        if (serviceURL.hasErr()) {
            return Result.err(serviceURL.getErr());
        }
        final URLBuilder url = serviceURL.get();
        url.addPath(getFullPath());
        Result<HTTPRequestBuilder, Err> authenticatedServiceRequest = api.getAuthenticatedServiceRequest();
        if (authenticatedServiceRequest.hasErr()) {
            return Result.err(authenticatedServiceRequest.getErr());
        }
        HTTPRequestBuilder request = authenticatedServiceRequest.get();
        request.setMethod(Method.GET);
        request.setURL(url);
        return api.getResponseObject(request.prepare(), CMPProject.listFactory());
    }

    /**
     * This request is used to obtain detail information about a single project
     *
     * @param projectId The projects id
     * @return The projects DTO
     */
    public Result<CMPProject, Err> get(final String projectId) {
        Result<URLBuilder, Err> serviceURL = api.getServiceURL();
        if (serviceURL.hasErr()) {
            return Result.err(serviceURL.getErr());
        }
        final URLBuilder url = serviceURL.get();
        url.addPath(getFullPath()).addPath(projectId);
        // Drops the trailing separator added by addPath, so the URL ends with the project id.
        url.removeSeparator();
        Result<HTTPRequestBuilder, Err> authenticatedServiceRequest = api.getAuthenticatedServiceRequest();
        if (authenticatedServiceRequest.hasErr()) {
            return Result.err(authenticatedServiceRequest.getErr());
        }
        HTTPRequestBuilder httpRequestBuilder = authenticatedServiceRequest.get();
        httpRequestBuilder.setMethod(Method.GET);
        httpRequestBuilder.setURL(url);
        return api.getResponseObject(httpRequestBuilder.prepare(), CMPProject.factory());
    }

    /**
     * This request is used to create a new project.
     *
     * @param projectDTO The CMP project that shall be send
     * @return the new created project
     */
    public Result<CMPProject, Err> post(final CMPNewProject projectDTO) {
        Result<URLBuilder, Err> serviceURL = api.getServiceURL();
        if (serviceURL.hasErr()) {
            return Result.err(serviceURL.getErr());
        }
        URLBuilder url = serviceURL.get();
        url.addPath(getFullPath());

        Result<HTTPRequestBuilder, Err> authenticatedServiceRequest = api.getAuthenticatedServiceRequest();
        if (authenticatedServiceRequest.hasErr()) {
            return Result.err(authenticatedServiceRequest.getErr());
        }
        HTTPRequestBuilder request = authenticatedServiceRequest.get();
        request.setMethod(Method.POST);
        request.setURL(url);
        // The body is the full JSON from toJSON(). A CMPUpdateProject passed here also carries
        // removeOrderData and loses lockHint.
        HTTPBody httpBody = HTTPBody.createFromJSON(projectDTO.toJSON().toString());
        request.setBody(httpBody);
        return api.getResponseObject(request.prepare(), CMPProject.factory());
    }

    /**
     * This request is used to update an existing project.
     * The lockId is sent in the "lockId" header.
     *
     * @param projectId  The projects id
     * @param projectDTO The CMP project that shall be send
     * @param lockId     The Lock Id of this  transaction
     * @return the updated project
     */
    public Result<CMPProject, Err> put(final String projectId, final CMPUpdateProject projectDTO, final String lockId) {
        Result<URLBuilder, Err> serviceURL = api.getServiceURL();
        if (serviceURL.hasErr()) {
            return Result.err(serviceURL.getErr());
        }
        URLBuilder url = serviceURL.get();
        url.addPath(getFullPath()).addPath(projectId);
        url.removeSeparator();

        Result<HTTPRequestBuilder, Err> authenticatedServiceRequest = api.getAuthenticatedServiceRequest();
        if (authenticatedServiceRequest.hasErr()) {
            return Result.err(authenticatedServiceRequest.getErr());
        }
        HTTPRequestBuilder request = authenticatedServiceRequest.get();
        request.setMethod(Method.PUT);
        request.setURL(url);
        HTTPBody httpBody = HTTPBody.createFromJSON(projectDTO.toJSON().toString());
        request.setBody(httpBody);
        // The lock token goes in a header, not the body. Callers can take it from
        // CMPProject.getNonNullLockId() so that a null is caught early.
        request.putHeader("lockId", lockId);
        return api.getResponseObject(request.prepare(), CMPProject.factory());
    }

    /**
     * This request is used to delete an existing project.
     *
     * @param projectId The projects id
     * @param lockId    The Lock Id of this  transaction
     * @return Empty None response
     */
    public Result<None, Err> delete(final String projectId, final String lockId) {
        Result<URLBuilder, Err> serviceURL = api.getServiceURL();
        if (serviceURL.hasErr()) {
            return Result.err(serviceURL.getErr());
        }
        URLBuilder url = serviceURL.get();
        url.addPath(getFullPath()).addPath(projectId);
        url.removeSeparator();

        Result<HTTPRequestBuilder, Err> authenticatedServiceRequest = api.getAuthenticatedServiceRequest();
        if (authenticatedServiceRequest.hasErr()) {
            return Result.err(authenticatedServiceRequest.getErr());
        }
        HTTPRequestBuilder request = authenticatedServiceRequest.get();
        request.setMethod(Method.DELETE);
        request.setURL(url);
        // The same lock header is needed here as for PUT. The response body is not parsed into a
        // project.
        request.putHeader("lockId", lockId);
        return api.getResponseObject(request.prepare(), NoneReponseFactory.factory());
    }


}
