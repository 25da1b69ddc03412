// Stand-in for Architectury API 13: a handle to an entry of a DeferredRegister, filled when the register runs.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

/**
 * Only get() is offered here, without Architectury's getId, isPresent or listen.
 */
public interface RegistrySupplier<T> extends Supplier<T> {
    @Override
    T get();
}
