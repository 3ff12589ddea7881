// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent; see README.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
