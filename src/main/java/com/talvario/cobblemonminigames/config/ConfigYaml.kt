/*
 * Writes config maps as YAML; DefaultConfig and KeybindsConfig use it for the default files they
 * create.
 */
package com.talvario.cobblemonminigames.config

import java.io.Writer
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

object ConfigYaml {
    /**
     * Block style, so nested sections are written as indented blocks rather than `{a: b}`.
     */
    fun dump(data: Map<*, *>, writer: Writer) {
        // The writer is not closed here; the caller's use block closes it.
        Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }).dump(data, writer)
    }
}
