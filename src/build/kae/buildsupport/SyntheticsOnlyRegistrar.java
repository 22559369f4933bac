/*
 * Plugs the synthetic view accessors of kotlin-android-extensions into the Kotlin compiler. The
 * compiler calls registerProjectComponents once per project, and that call forwards the
 * configuration and project unchanged to the plugin's own view-extension registration.
 */
package buildsupport;

import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Build support: registers the synthetic view properties of kotlin-android-extensions 1.9.24.
 * The plugin's own registrar reports the plugin as unsupported before registering anything; this
 * one calls the plugin's public registration methods directly. Repacked into the plugin jar by pom.xml.
 */
public class SyntheticsOnlyRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, true, project);
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
