/*
 * Builds features and project models by reflection. createInstance calls the first Kotlin
 * constructor with no arguments. createProjectMode keeps the public nested classes of
 * AbsProjectModel whose simple name equals projectClass's. It takes the first of those and its
 * first public constructor. If no class matches, first() throws NoSuchElementException.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new.features

import android.content.Context
import de.brilaro.cewe.applib.core.ui.task.editor_new.AbsProjectModel
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import std.datasource.DataSourcePool
import java.lang.reflect.InvocationTargetException

class FeatureFactory {

    companion object {

        fun <T : IEditorFeature> createInstance(featureClass: Class<T>): T {
            return featureClass.kotlin.constructors.first().call()
        }

        @Suppress("UNCHECKED_CAST")
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        fun <T : CWProjectPPM<out ProjectDocument>> createProjectMode(
            context: Context,
            project: T,
            dsp: DataSourcePool,
            groupId: GroupId?,
            projectClass: Class<T>
        ): AbsProjectModel<T> {
            // nested classes of AbsProjectModel matching the project class
            val allClasses = AbsProjectModel::class.java.classes.filter {
                // Only nested classes of AbsProjectModel with the same simple name as
                // projectClass match.
                it.simpleName == projectClass.simpleName
            }

            //  instantiate
            val constructor = allClasses.first().constructors.first()
            // The arguments must fit that constructor in number and order: (context, project, dsp,
            // groupId). The cast to AbsProjectModel<T> is unchecked.
            return constructor.newInstance(context, project, dsp, groupId) as AbsProjectModel<T>
        }
    }

}
