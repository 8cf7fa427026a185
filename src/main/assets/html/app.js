/* Shared script of the app's pages. `app` is the native bridge (JSCallbackAction);
   window.API, the API server address, is set by BrowserView when a page has loaded. */
var Q = {};
location.search.substring(1).split('&').forEach(function (p) {
  if (p) { var kv = p.split('='); Q[decodeURIComponent(kv[0])] = decodeURIComponent(kv[1] || ''); }
});
var VIP_PRICE = 68;

function $(id) { return document.getElementById(id); }
function exec(id, params) { var r = app.exec(id, JSON.stringify(params || {})); return r ? JSON.parse(r) : null; }
function subject() { return app.get_subject(); }
function subjectName(s) { return '科目' + ['一', '二', '三', '四'][(s || subject()) - 1]; }
function login() { return exec(1, { subject: subject() }); }
function isVip(s) { return login()['k' + (s || subject()) + '_expire'] != null; }
function now() {
  var d = new Date(), p = function (n) { return (n < 10 ? '0' : '') + n; };
  return d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate()) + ' ' + p(d.getHours()) + ':' + p(d.getMinutes()) + ':' + p(d.getSeconds());
}
/* buy: index is the order type, 2 a lesson, the subject (1 or 4) that subject's membership */
function buy(price, title, lessonId, type) {
  app.exec(200, JSON.stringify({ order_price: price, order_title: title, lesson_id: lessonId, index: type }));
}
function buyVip() { buy(VIP_PRICE, subjectName() + '会员', 0, subject()); }
/* a request to the API server; done(httpStatus, text) */
function request(method, path, body, done) {
  var x = new XMLHttpRequest();
  x.open(method, window.API + path);
  x.setRequestHeader('Content-Type', 'application/json');
  x.onload = function () { done(x.status, x.responseText); };
  x.onerror = function () { done(0, ''); };
  x.send(body);
}
