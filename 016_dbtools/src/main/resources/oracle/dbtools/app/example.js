var ArrayList = Java.type('java.util.ArrayList');
var list = new ArrayList();
list.add('first');
list.ad!
