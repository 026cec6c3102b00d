package messaging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each posted event, on the posting thread, to the registered handlers that accept it. */
public class EventDispatcher {

  private final List<Map.Entry<Object, Method>> handlers = new CopyOnWriteArrayList<>();

  /** Registers the object's public methods annotated with EventHandler. */
  public void register(Object target) {
    for (Method method : target.getClass().getMethods()) {
      if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
        handlers.add(new SimpleEntry<>(target, method));
      }
    }
  }

  public void post(Object event) {
    for (Map.Entry<Object, Method> handler : handlers) {
      Method method = handler.getValue();
      if (method.getParameterTypes()[0].isInstance(event)) {
        try {
          method.invoke(handler.getKey(), event);
        } catch (InvocationTargetException e) {
          throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
