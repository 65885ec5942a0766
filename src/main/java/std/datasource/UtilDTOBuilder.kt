/*
 * Creates a DTO by running a builder block for one data source.
 */
package std.datasource

/**
 * create() runs only after the block has finished configuring the builder.
 */
fun buildDTO(dataSourceId: String, builderAction: DTOBuilder.() -> Unit): DTO =
  DTOBuilder.define(dataSourceId).apply(builderAction).create()
