/*
 * Shows a prompt for moving local projects, and tracks a migration started from it. The
 * constructor picks one of three states. If the shared trigger is signaled, it shows progress. If
 * no migration is needed, it hides the prompt. Otherwise it shows info text naming the projects
 * folder. Tapping the prompt adds the migration fragment. A forked thread then awaits the trigger
 * to switch to progress, while waitForMigrationEndAndChangeTheView waits on the worker and then
 * restores or hides the prompt. The trigger lives in the companion, so the signal methods affect
 * every instance.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.android.core.utils.UtilsAndroid
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.ViewProjectimportPromptBinding
import de.brilaro.cewe.applib.core.sdk30.migration.SDK30MigrationWorker
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.core.concurrent.Forked
import de.brilaro.core.concurrent.TriggerCondition
import org.slf4j.LoggerFactory

class ViewProjectImportPrompt(context: Context) : FrameLayout(context) {

	companion object {
		/**
		 * little helper to trigger a signal when migration starts, we check the signal state so we
		 * know that the migration is started
		 */
		private var projectViewTrigger = TriggerCondition()

		/**
		 * Signals the shared trigger: threads blocked in await resume, and prompts built
		 * afterwards start in the progress state.
		 */
		@JvmStatic
		fun signalMigrationStart() {
			projectViewTrigger.signal()
		}

		/**
		 * Clears the shared trigger, so prompts built afterwards again check isMigrationNeeded
		 * instead of showing progress.
		 */
		@JvmStatic
		fun signalMigrationDone() {
			projectViewTrigger.reset()
		}
	}

	init {
		val binding = ViewProjectimportPromptBinding.inflate(LayoutInflater.from(context), this, true)
		// With the trigger signaled, the prompt shows progress whatever isMigrationNeeded says.
		// Unsignaled and not needed, the layout is hidden. Unsignaled and needed, this block is
		// skipped and the prompt stays visible.
		if (!SDK30MigrationWorker.isMigrationNeeded(context) || projectViewTrigger.isSignaled
		) {
			if (projectViewTrigger.isSignaled) {
				binding.sdk30safButton.visibility = GONE
				binding.sdk30ManualMigrationPromptInfoText.text = context.getString(R.string.notification_sdk_30_migration)
				binding.sdk30projectProgressBar.visibility = VISIBLE
				waitForMigrationEndAndChangeTheView(binding)
			} else binding.sdk30ManualMigrationPromptLayout.visibility = GONE
		}
		// The info text is set whenever the trigger is unsignaled, even when the layout was just
		// hidden.
		if (!projectViewTrigger.isSignaled) {
			binding.sdk30ManualMigrationPromptInfoText.text =
				String.format(
					context.getString(
						R.string.sdk_30_local_projects_migration_info,
						AppLibSpecificsFactory.getAppSpecifics().projectsFolder
					)
				)
		}

		binding.sdk30ManualMigrationPromptLayout.setOnClickListener {
			val migrationFragment = SDK30MigrationFragment.newInstance()
			// The context must resolve to an AppCompatActivity, or the cast throws.
			val fm = (UtilsAndroid.contextToActivity(context) as AppCompatActivity).supportFragmentManager
			fm.beginTransaction().add(migrationFragment, "SDK30MigrationFragment").commitNowAllowingStateLoss()

			// The wait for the start signal runs off the main thread; view changes are posted back
			// to main.
			Forked.forkRunIgnoreInterrupt {
				projectViewTrigger.await() // wait till migration starts
				binding.sdk30ManualMigrationPromptLayout.getViewThreads().main { // ... then update views
					binding.sdk30safButton.visibility = GONE
					binding.sdk30ManualMigrationPromptInfoText.text = context.getString(R.string.notification_sdk_30_migration)
					binding.sdk30projectProgressBar.visibility = VISIBLE
				}
			}

			// Runs alongside the forked wait, so the end check starts before the start signal
			// arrives.
			waitForMigrationEndAndChangeTheView(binding)
		}



	}


	private fun waitForMigrationEndAndChangeTheView(binding: ViewProjectimportPromptBinding) {
		getViewThreads().switchThreadIgnoreInterrupt {
			try {
				SDK30MigrationWorker.waitForMigration()
				// If a migration is still reported as needed after waiting, the prompt and button
				// come back; otherwise the whole layout is hidden.
				if (SDK30MigrationWorker.isMigrationNeeded(context)) {
					getViewThreads().main {
						binding.sdk30projectProgressBar.visibility = GONE
						binding.sdk30ManualMigrationPromptInfoText.text = String.format(
							context.getString(
								R.string.sdk_30_local_projects_migration_info,
								AppLibSpecificsFactory.getAppSpecifics().projectsFolder
							)
						)
						binding.sdk30ManualMigrationPromptInfoText.visibility = VISIBLE
						binding.sdk30safButton.visibility = VISIBLE
					}
				} else {
					getViewThreads().main {
						binding.sdk30ManualMigrationPromptLayout.visibility = GONE
					}
				}
			} catch (e: Exception) {
				LoggerFactory.getLogger(ViewProjectImportPrompt::class.java).error(
					"Error occurred while waiting for migration in project view",
					e
				)
			}
		}
	}


}
