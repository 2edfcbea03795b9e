// Stand-in for Forge's event bus: static listener methods, called for each event their parameter takes.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private final List<Method> listeners = new ArrayList<>();

    public void register(Class<?> subscriber) {
        for (Method m : subscriber.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1) {
                m.setAccessible(true);
                listeners.add(m);
            }
        }
    }

    public void post(Event event) {
        // Calls listeners in registration order, without Forge's priorities or cancellation.
        for (Method m : listeners) {
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(null, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Listener " + m + " failed", e);
            }
        }
    }
}
