/*
 * Lists template names by category and numeric format, optionally for a language, and loads one by
 * file name as a Project or an error.
 */
package de.brilaro.cewe.resources;

import de.brilaro.projectmanager.Project;

import java.util.List;

import std.Result;
import std.datasource.DSErr;

public interface TemplateProvider {
    List<String> getTemplates(String category, int format);

    List<String> getTemplates(String category, int format, String language);

    Result<Project, DSErr> getTemplate(String fileName);
}
