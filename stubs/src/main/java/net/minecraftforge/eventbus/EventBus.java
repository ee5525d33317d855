/* Stand-in of the Forge event bus for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** One registered listener: a @SubscribeEvent method, or a consumer whose event type may be unknown. */
    private static final class Listener {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        final long order;
        final Class<?> type;
        final Method method;
        final Object instance;
        final Consumer<Event> consumer;
        /** For consumers of unknown type: which posted event classes the consumer takes. */
        final Map<Class<?>, Boolean> takes = new ConcurrentHashMap<>();

        Listener(Object owner, EventPriority priority, boolean receiveCanceled, long order, Class<?> type,
                 Method method, Object instance, Consumer<Event> consumer) {
            this.owner = owner;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.order = order;
            this.type = type;
            this.method = method;
            this.instance = instance;
            this.consumer = consumer;
        }
    }

    private final Class<?> markerType;
    private final List<Listener> listeners = new ArrayList<>();
    private long nextOrder;

    public EventBus() {
        this(null);
    }

    /** A bus whose @SubscribeEvent listeners must take subtypes of markerType (the mod bus uses IModBusEvent). */
    public EventBus(Class<?> markerType) {
        this.markerType = markerType;
    }

    @Override
    public void register(Object target) {
        if (target instanceof Class<?> cls) {
            for (Method m : cls.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) {
                    addMethod(cls, m, null);
                }
            }
        } else {
            for (Method m : target.getClass().getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) && subscribed(target.getClass(), m)) {
                    addMethod(target, m, target);
                }
            }
        }
    }

    /** The annotation may sit on the method as declared in a superclass of the object's class. */
    private static boolean subscribed(Class<?> cls, Method m) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                if (c.getDeclaredMethod(m.getName(), m.getParameterTypes()).isAnnotationPresent(SubscribeEvent.class)) {
                    return true;
                }
            } catch (NoSuchMethodException ignored) {
                // not declared here
            }
        }
        return false;
    }

    private void addMethod(Object owner, Method m, Object instance) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length != 1) {
            throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation. It has "
                    + params.length + " arguments, but event handler methods require a single argument only.");
        }
        if (!Event.class.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but takes an argument that is not an Event subtype : " + params[0]);
        }
        if (markerType != null && !markerType.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but takes an argument that is not a subtype of the base type "
                    + markerType + ": " + params[0]);
        }
        m.setAccessible(true);
        SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
        if (ann == null) {
            ann = findAnnotation(m);
        }
        add(new Listener(owner, ann.priority(), ann.receiveCanceled(), 0, params[0], m, instance, null));
    }

    private static SubscribeEvent findAnnotation(Method m) {
        for (Class<?> c = m.getDeclaringClass(); c != null; c = c.getSuperclass()) {
            try {
                SubscribeEvent a = c.getDeclaredMethod(m.getName(), m.getParameterTypes()).getAnnotation(SubscribeEvent.class);
                if (a != null) {
                    return a;
                }
            } catch (NoSuchMethodException ignored) {
                // not declared here
            }
        }
        throw new IllegalStateException("no @SubscribeEvent on " + m);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, null, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        // Forge works out a lambda's event type when the listener is added; this stub leaves the
        // type null here and learns it only in post, through probe, by handing the lambda the
        // first event of each posted class and watching for a ClassCastException at its entry.
        Class<?> type = eventType != null ? eventType : declaredType(consumer.getClass());
        add(new Listener(consumer, priority, receiveCancelled, 0, type, null, null, (Consumer<Event>) consumer));
    }

    /** The event type of a plain class implementing Consumer<E>; null for lambdas (found when events are posted). */
    private static Class<?> declaredType(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                        && p.getActualTypeArguments()[0] instanceof Class<?> arg) {
                    return arg;
                }
            }
        }
        return null;
    }

    private synchronized void add(Listener l) {
        Listener withOrder = new Listener(l.owner, l.priority, l.receiveCanceled, nextOrder++, l.type, l.method, l.instance, l.consumer);
        listeners.add(withOrder);
        listeners.sort(Comparator.<Listener>comparingInt(x -> x.priority.ordinal()).thenComparingLong(x -> x.order));
    }

    /** Plumbing for the launcher and tests: drops every listener, as a fresh game start would. */
    public synchronized void standinReset() {
        listeners.clear();
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        boolean cancelable = event.isCancelable();
        for (Listener l : snapshot) {
            if (cancelable && event.isCanceled() && !l.receiveCanceled) {
                continue;
            }
            if (l.type != null) {
                if (l.type.isInstance(event)) {
                    call(l, event);
                }
            } else {
                probe(l, event);
            }
        }
        return cancelable && event.isCanceled();
    }

    private static void call(Listener l, Event event) {
        if (l.method == null) {
            l.consumer.accept(event);
            return;
        }
        try {
            l.method.invoke(l.instance, event);
        } catch (InvocationTargetException e) {
            throw EventBus.<RuntimeException>sneaky(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A lambda's event type is erased. The first event of each class is handed to it: the lambda's own
     * cast fails at once (a ClassCastException thrown right at the call below) when it takes another type.
     */
    private static void probe(Listener l, Event event) {
        Class<?> cls = event.getClass();
        Boolean takes = l.takes.get(cls);
        if (Boolean.FALSE.equals(takes)) {
            return;
        }
        if (takes != null) {
            l.consumer.accept(event);
            return;
        }
        try {
            acceptLambda(l.consumer, event);
            l.takes.put(cls, Boolean.TRUE);
        } catch (ClassCastException e) {
            if (!castAtEntry(e)) {
                throw e;
            }
            l.takes.put(cls, Boolean.FALSE);
        }
    }

    private static void acceptLambda(Consumer<Event> consumer, Event event) {
        consumer.accept(event);
    }

    private static boolean castAtEntry(ClassCastException e) {
        StackTraceElement[] st = e.getStackTrace();
        if (st.length == 0) {
            return true;
        }
        int i = 0;
        while (i < st.length && st[i].getClassName().contains("$$Lambda")) {
            i++;
        }
        return i < st.length && st[i].getClassName().equals(EventBus.class.getName())
                && st[i].getMethodName().equals("acceptLambda");
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
